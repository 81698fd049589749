package me.ug88.playerreports.managers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Writes the default files into the data folder where they are missing and keeps the loaded
 * copies by file name. config.yml itself is the plugin's own getConfig.
 */
public class ConfigManager {

    private static final String[] FILES = {"config.yml", "messages.yml", "categories.yml", "punishments.yml",
            "gui/report_menu.yml", "gui/reason_menu.yml", "gui/confirm_menu.yml", "gui/report_detail.yml",
            "gui/staff_panel.yml"};

    private final PlayerReportsPlugin plugin;
    private final Map<String, FileConfiguration> configs = new ConcurrentHashMap<>();

    public ConfigManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        for (String name : FILES) {
            if (!new File(plugin.getDataFolder(), name).exists()) {
                plugin.saveResource(name, false);
            }
        }
        reloadAll();
    }

    /**
     * Null for a name that is not one of the loaded files.
     */
    public FileConfiguration getConfig(String name) {
        return configs.get(name);
    }

    public void reloadConfig(String name) {
        if (name.equals("config.yml")) {
            plugin.reloadConfig();
            return;
        }
        configs.put(name, YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name)));
    }

    public void reloadGuiConfigs() {
        for (String name : FILES) {
            if (name.startsWith("gui/")) reloadConfig(name);
        }
    }

    public void reloadAll() {
        for (String name : FILES) {
            reloadConfig(name);
        }
    }
}
