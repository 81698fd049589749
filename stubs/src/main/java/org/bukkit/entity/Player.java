// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members PlayerReports calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    @Override String getName();
    String getDisplayName();
    @Override void sendMessage(String message);
    @Override void sendMessage(String... messages);
    @Override Spigot spigot();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setAllowFlight(boolean flight);
    boolean getAllowFlight();
    @Deprecated void hidePlayer(Player player);
    void hidePlayer(Plugin plugin, Player player);
    @Deprecated void showPlayer(Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    boolean performCommand(String command);
    void chat(String msg);
    @Override boolean isOnline();
    @Override boolean isOp();
    void setOp(boolean value);

    /**
     * Empty here; Bukkit's Player.Spigot declares methods such as sendMessage for chat components.
     */
    class Spigot extends CommandSender.Spigot {
    }
}
