// Stand-in for the Bukkit API (org.bukkit.World): only the members PlayerReports calls.
package org.bukkit;

public interface World {

    String getName();
}
