/*
 * Polls the shared reports table for reports filed on other servers and alerts staff on this one.
 * start loads the last polled time from data/cache.yml and schedules poll asynchronously every
 * sync.pollSeconds. poll queries rows newer than that time, hands each one to notifyStaff on the
 * main thread and advances the time. stop cancels polling and writes the time back to the cache.
 */
package me.ug88.playerreports.managers;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class SyncManager {

    private final PlayerReportsPlugin plugin;
    private BukkitTask pollTask;
    /**
     * Read and written by the async poll task and read by stop on the main thread, hence volatile.
     */
    private volatile long lastPollTime;
    private File cacheFile;
    private FileConfiguration cacheConfig;

    public SyncManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        cacheFile = new File(plugin.getDataFolder(), "data/cache.yml");
        if (!cacheFile.exists()) {
            cacheFile.getParentFile().mkdirs();
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create cache.yml: " + e.getMessage());
            }
        }
        cacheConfig = YamlConfiguration.loadConfiguration(cacheFile);
        // With no saved value the start point is the current moment, so a first run does not
        // replay older reports; created_at must use the same millisecond scale for the comparison
        // to hold.
        lastPollTime = cacheConfig.getLong("last-poll", System.currentTimeMillis());
        
        // Converts seconds to ticks: the default of 5 becomes 100 ticks, used as both the first
        // delay and the period.
        int interval = plugin.getConfig().getInt("sync.pollSeconds", 5) * 20;
        pollTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::poll, interval, interval);
    }

    public void stop() {
        if (pollTask != null) pollTask.cancel();
        if (cacheConfig != null) saveCache();
    }

    private void saveCache() {
        if (cacheConfig == null) return;
        cacheConfig.set("last-poll", lastPollTime);
        try {
            cacheConfig.save(cacheFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save cache.yml: " + e.getMessage());
        }
    }

    private void poll() {
        // Excludes rows whose server equals this server's sync.serverName, so only reports from
        // other servers come back, oldest first.
        String sql = "SELECT * FROM pr_reports WHERE created_at > ? AND server != ? ORDER BY created_at ASC";
        String thisServer = plugin.getConfig().getString("sync.serverName", "default");
        
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, lastPollTime);
            ps.setString(2, thisServer);
            
            ResultSet rs = ps.executeQuery();
            long maxTime = lastPollTime;
            
            while (rs.next()) {
                String target = rs.getString("reported_name");
                String reason = rs.getString("reason");
                String reporter = rs.getString("reporter_name");
                String cat = rs.getString("category_key");
                long created = rs.getLong("created_at");
                
                // maxTime tracks the newest row seen, so the next poll starts after it.
                if (created > maxTime) maxTime = created;
                
                // Notify on main thread
                Bukkit.getScheduler().runTask(plugin, () -> {
                    notifyStaff(target, reporter, reason, cat);
                });
            }
            // Stored only after the loop finishes, so a query that throws leaves the time
            // unchanged and those rows are queried again on the next poll.
            if (maxTime > lastPollTime) lastPollTime = maxTime;
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Sync poll failed: " + e.getMessage());
        }
    }

    private void notifyStaff(String target, String reporter, String reason, String category) {
        // Fills the placeholders of the configured report-received message with the row's values.
        String msg = MessageUtil.get("report-received")
            .replace("{target}", target)
            .replace("{player}", reporter)
            .replace("{reason}", reason)
            .replace("{category}", category);
            
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only players holding playerreports.notify receive the alert.
            if (p.hasPermission("playerreports.notify")) {
                p.sendMessage(msg);
            }
        }
    }
}
