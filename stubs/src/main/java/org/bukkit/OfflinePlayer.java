// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only the members PlayerReports calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    long getLastPlayed();
    boolean isOnline();
    Player getPlayer();
}
