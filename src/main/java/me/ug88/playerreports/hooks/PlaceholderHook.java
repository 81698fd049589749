package me.ug88.playerreports.hooks;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion: %playerreports_reports_made% and %playerreports_reports_received%.
 */
public class PlaceholderHook extends PlaceholderExpansion {

    private final PlayerReportsPlugin plugin;

    public PlaceholderHook(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "playerreports";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Unknown placeholders, and requests without a player, give null.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return null;
        switch (params) {
            case "reports_made":
                return String.valueOf(plugin.getDataManager().getReportsMade(player.getUniqueId()));
            case "reports_received":
                return String.valueOf(plugin.getDataManager().getReportsReceived(player.getUniqueId()));
            default:
                return null;
        }
    }
}
