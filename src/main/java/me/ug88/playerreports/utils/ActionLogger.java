/*
 * Keeps an append-only text log of staff actions in logs/actions.log under the plugin data folder.
 * The constructor creates the folder and file if they are missing and only warns if this fails.
 * Each log call schedules an asynchronous task that opens the file in append mode, writes one
 * timestamped line and closes the file.
 */
package me.ug88.playerreports.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import me.ug88.playerreports.PlayerReportsPlugin;

public class ActionLogger {
    private final PlayerReportsPlugin plugin;
    private final File logFile;
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    
    public ActionLogger(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
        this.logFile = new File(plugin.getDataFolder(), "logs/actions.log");
        if (!logFile.exists()) {
            // The parent directories must exist first, because createNewFile throws IOException
            // when the directory is missing.
            logFile.getParentFile().mkdirs();
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create logs/actions.log: " + e.getMessage());
            }
        }
    }
    
    public void log(String staff, String target, String action, String details) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                // The time is read when the task runs, not when log was called.
                String time = dateFormat.format(LocalDateTime.now());
                // Format: [Date] Staff: Name | Target: Name | Action: Action | Details: Details
                String logEntry = String.format("[%s] Staff: %s | Target: %s | Action: %s | Details: %s", 
                        time, staff, target, action, details);
                writer.write(logEntry);
                writer.newLine();
            } catch (IOException e) {
                // A write error only produces a warning, and that entry is lost.
                plugin.getLogger().warning("Failed to write to actions.log: " + e.getMessage());
            }
        });
    }
}
