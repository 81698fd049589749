// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): only the members PlayerReports calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    String getName();
    File getDataFolder();
    FileConfiguration getConfig();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
    PluginDescriptionFile getDescription();
    void saveConfig();
    void reloadConfig();
    void onEnable();
    void onDisable();
}
