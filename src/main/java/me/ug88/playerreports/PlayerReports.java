/*
 * Plugin entry class whose enable and disable hooks are both empty.
 */
package me.ug88.playerreports;

import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerReports extends JavaPlugin {

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
