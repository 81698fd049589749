/*
 * Closes reports that have stayed open too long. When the config allows it, the task asks
 * ReportService for open reports asynchronously. In the callback it marks each OPEN report older
 * than 12 hours as CLOSED, sets its close time and reason, and passes its previous status to
 * updateReport. The cleanup.enabled flag defaults to on and cleanup.log defaults to off, and a
 * summary count is logged only when at least one report was closed.
 */
package me.ug88.playerreports.tasks;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;

public class ReportCleanupTask implements Runnable {
    private final PlayerReportsPlugin plugin;
    private final ReportService service;
    /**
     * 12 hours in milliseconds, which is 43,200,000.
     */
    private final long EXPIRE_TIME_MS = TimeUnit.HOURS.toMillis(12);

    public ReportCleanupTask(PlayerReportsPlugin plugin, ReportService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @Override
    public void run() {
        // If disabled in config, return
        if (!plugin.getConfig().getBoolean("reporting.cleanup.enabled", true)) {
            return;
        }

        if (plugin.getConfig().getBoolean("reporting.cleanup.log", false)) {
            plugin.getLogger().info("Running automated report cleanup...");
        }

        service.getOpenReports(new Callback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> reports) {
                // A single timestamp is used for the whole pass, so every report closed in this
                // run gets the same closedAt.
                long now = System.currentTimeMillis();
                int closedCount = 0;
                
                for (Report report : reports) {
                    if (report.getStatus().equals("OPEN")) {
                        // The comparison is strictly greater, so a report exactly 12 hours old is
                        // left open.
                        if (now - report.getCreatedAt() > EXPIRE_TIME_MS) {
                            // The status is saved before setStatus overwrites it, so updateReport
                            // receives the prior status.
                            String oldStatus = report.getStatus();
                            report.setStatus("CLOSED");
                            report.setClosedAt(now);
                            report.setCloseReason("Automated Cleanup");
                            
                            service.updateReport(report, oldStatus);
                            closedCount++;
                        }
                    }
                }
                
                if (closedCount > 0) {
                    plugin.getLogger().info("Automated cleanup: Closed " + closedCount + " expired reports (older than 12h).");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                plugin.getLogger().warning("Failed to run report cleanup: " + t.getMessage());
            }
        });
    }
}
