/*
 * Holds a reported player's UUID, name, report count and the long value given for the latest
 * report. All fields are final and have getters only.
 */
package me.ug88.playerreports.objects;

import java.util.UUID;

public class ReportedPlayer {
    private final UUID uuid;
    private final String name;
    private final int reportCount;
    private final long latestReport;

    public ReportedPlayer(UUID uuid, String name, int reportCount, long latestReport) {
        this.uuid = uuid;
        this.name = name;
        this.reportCount = reportCount;
        this.latestReport = latestReport;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getReportCount() {
        return reportCount;
    }

    public long getLatestReport() {
        return latestReport;
    }
}
