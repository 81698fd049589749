/*
 * Keeps three per-player boolean settings (GUI preference, normal alerts and high alerts) in
 * concurrent maps keyed by UUID, and stores them in the pr_users table. Getters fall back to
 * defaults when a player has no cached entry: the GUI flag falls back to the reporting.use-gui
 * config value, and both alert flags fall back to true. loadUserData fills the cache from the
 * database on an async task. Each setter updates the cache, then schedules an async save of all
 * three current values, and unload drops the cached entries. A per-player save counter lets only
 * the newest scheduled save write its row.
 */
package me.ug88.playerreports.managers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.Bukkit;

public class UserManager {

    private final PlayerReportsPlugin plugin;
    private final Map<UUID, Boolean> guiPreference = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> normalAlerts = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> highAlerts = new ConcurrentHashMap<>();
    /**
     * Counts the saves scheduled for each player; each save task keeps its own number and writes
     * only if that number is still the latest.
     */
    private final Map<UUID, Integer> saveCounts = new ConcurrentHashMap<>();

    public UserManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean prefersGui(UUID uuid) {
        // The config value is read on every call that finds no cached entry, so a config change
        // affects every player without a stored choice.
        return guiPreference.getOrDefault(uuid, plugin.getConfig().getBoolean("reporting.use-gui", false));
    }

    public void setPreference(UUID uuid, boolean gui) {
        guiPreference.put(uuid, gui);
        // Saves all three settings together, so the defaults of the two unchanged settings are
        // written into the row too.
        saveUserData(uuid);
    }

    public boolean isNormalAlertsEnabled(UUID uuid) {
        return normalAlerts.getOrDefault(uuid, true);
    }

    public void setNormalAlertsEnabled(UUID uuid, boolean enabled) {
        normalAlerts.put(uuid, enabled);
        saveUserData(uuid);
    }

    public boolean isHighAlertsEnabled(UUID uuid) {
        return highAlerts.getOrDefault(uuid, true);
    }

    public void setHighAlertsEnabled(UUID uuid, boolean enabled) {
        highAlerts.put(uuid, enabled);
        saveUserData(uuid);
    }

    /**
     * Runs asynchronously, so getters return defaults until the query finishes. With no row,
     * nothing is cached, and a setting changed before the query finishes is kept.
     */
    public void loadUserData(UUID uuid) {
        // The query runs off the main thread; any SQLException is only printed, and the cache then
        // stays empty for this player.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "SELECT prefer_gui, alerts_normal, alerts_high FROM pr_users WHERE uuid = ?";
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                    PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    guiPreference.putIfAbsent(uuid, rs.getBoolean("prefer_gui"));
                    normalAlerts.putIfAbsent(uuid, rs.getBoolean("alerts_normal"));
                    highAlerts.putIfAbsent(uuid, rs.getBoolean("alerts_high"));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    private void saveUserData(UUID uuid) {
        // The values are read on the calling thread before scheduling, so the async write stores
        // the state as of this call.
        boolean gui = prefersGui(uuid);
        boolean normal = isNormalAlertsEnabled(uuid);
        boolean high = isHighAlertsEnabled(uuid);
        // merge adds 1 to the count, starting at 1 for a player's first save. Example: two quick
        // setter calls get numbers 1 and 2. When task 1 reaches the check below, the count is
        // already 2, so task 1 returns and only task 2 writes.
        int save = saveCounts.merge(uuid, 1, Integer::sum);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String type = plugin.getConfig().getString("storage.type", "SQLITE");
            String sql;
            // The storage type decides the upsert syntax; any value other than MYSQL, in any
            // letter case, uses the SQLite form.
            if (type.equalsIgnoreCase("MYSQL")) {
                sql = "INSERT INTO pr_users (uuid, prefer_gui, alerts_normal, alerts_high) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE prefer_gui = ?, alerts_normal = ?, alerts_high = ?";
            } else {
                sql = "INSERT OR REPLACE INTO pr_users (uuid, prefer_gui, alerts_normal, alerts_high) VALUES (?, ?, ?, ?)";
            }

            // Saves of one player may run at the same time: the write is skipped once a later save
            // has been scheduled, since that one writes the newer state.
            synchronized (saveCounts) {
                if (saveCounts.get(uuid) != save)
                    return;
                try (Connection conn = plugin.getDatabaseManager().getConnection();
                        PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, uuid.toString());
                    ps.setBoolean(2, gui);
                    ps.setBoolean(3, normal);
                    ps.setBoolean(4, high);
                    // The MySQL statement repeats the three values for the UPDATE part, which
                    // binds parameters 5 to 7.
                    if (type.equalsIgnoreCase("MYSQL")) {
                        ps.setBoolean(5, gui);
                        ps.setBoolean(6, normal);
                        ps.setBoolean(7, high);
                    }
                    ps.executeUpdate();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The save counter is left in place, so a save still pending after unload keeps matching its
     * number; getters return defaults until the next load.
     */
    public void unload(UUID uuid) {
        guiPreference.remove(uuid);
        normalAlerts.remove(uuid);
        highAlerts.remove(uuid);
    }
}
