package me.ug88.playerreports.listeners;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Takes chat lines as evidence while a player is asked for it, and otherwise (with chat reporting
 * on) sends each line as a clickable line that offers to report it.
 */
public class ChatListener implements Listener {

    private final PlayerReportsPlugin plugin;

    public ChatListener(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();

        if (plugin.getEvidenceManager().isCollecting(player)) {
            event.setCancelled(true);
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getEvidenceManager().collect(player, message));
            return;
        }

        if (!plugin.getConfig().getBoolean("chat-report.enabled", true)) return;

        // Same text as the plain line; the recipients get only this clickable copy.
        TextComponent line = new TextComponent(String.format(event.getFormat(), player.getDisplayName(), message));
        line.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(MessageUtil.color("&7Click to report this message")).create()));
        line.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportsadmin internal showoptions " + player.getName() + " " + message));
        for (Player recipient : event.getRecipients()) {
            recipient.spigot().sendMessage(line);
        }
        event.getRecipients().clear();
    }

    public static void showReportOptions(Player reporter, Player target, String message) {
        reporter.performCommand("report " + target.getName() + " chat " + message);
    }
}
