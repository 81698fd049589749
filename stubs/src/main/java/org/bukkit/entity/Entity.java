// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members PlayerReports calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    Location getLocation();
    boolean teleport(Location location);
    @Override String getName();
    UUID getUniqueId();
}
