package me.ug88.playerreports.managers;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Per-player report statistics in data/players.yml, keyed by UUID: name, reports-made and
 * reports-received. The file is saved after every change.
 */
public class DataManager {

    private final PlayerReportsPlugin plugin;
    private final File file;
    private final FileConfiguration data;

    public DataManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data/players.yml");
        // A missing file loads as empty.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void updatePlayer(UUID uuid, String name) {
        if (name == null || name.equals(data.getString(uuid + ".name"))) return;
        data.set(uuid + ".name", name);
        save();
    }

    public synchronized int getReportsMade(UUID uuid) {
        return data.getInt(uuid + ".reports-made", 0);
    }

    public synchronized int getReportsReceived(UUID uuid) {
        return data.getInt(uuid + ".reports-received", 0);
    }

    public void incrementReportsMade(UUID uuid) {
        add(uuid, "reports-made", 1);
    }

    public void decrementReportsMade(UUID uuid) {
        add(uuid, "reports-made", -1);
    }

    public void incrementReportsReceived(UUID uuid) {
        add(uuid, "reports-received", 1);
    }

    public void decrementReportsReceived(UUID uuid) {
        add(uuid, "reports-received", -1);
    }

    private synchronized void add(UUID uuid, String key, int delta) {
        String path = uuid + "." + key;
        data.set(path, data.getInt(path, 0) + delta);
        save();
    }

    private void save() {
        file.getParentFile().mkdirs();
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save data/players.yml: " + e.getMessage());
        }
    }
}
