package me.ug88.playerreports.objects;

import java.util.UUID;

/**
 * One report row. The identity fields are fixed; status, claim, close, notes, evidence and the
 * reported player (swapped when a report is marked fake) can change.
 */
public class Report {
    private final long id;
    private final UUID reportUuid;
    private UUID reportedUuid;
    private String reportedName;
    private final UUID reporterUuid;
    private final String reporterName;
    private final String categoryKey;
    private final String reason;
    private final String server;
    private String status;
    private final long createdAt;
    private UUID claimedByUuid;
    private String claimedByName;
    private long closedAt;
    private String closeReason;
    private String reportedMessage;
    private String notes;
    private String evidence;

    public Report(long id, UUID reportUuid, UUID reportedUuid, String reportedName, UUID reporterUuid,
            String reporterName, String categoryKey, String reason, String server, String status, long createdAt) {
        this.id = id;
        this.reportUuid = reportUuid;
        this.reportedUuid = reportedUuid;
        this.reportedName = reportedName;
        this.reporterUuid = reporterUuid;
        this.reporterName = reporterName;
        this.categoryKey = categoryKey;
        this.reason = reason;
        this.server = server;
        this.status = status;
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public UUID getReportUuid() {
        return reportUuid;
    }

    public UUID getReportedUuid() {
        return reportedUuid;
    }

    public void setReportedUuid(UUID reportedUuid) {
        this.reportedUuid = reportedUuid;
    }

    public String getReportedName() {
        return reportedName;
    }

    public void setReportedName(String reportedName) {
        this.reportedName = reportedName;
    }

    public UUID getReporterUuid() {
        return reporterUuid;
    }

    public String getReporterName() {
        return reporterName;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getReason() {
        return reason;
    }

    public String getServer() {
        return server;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public UUID getClaimedByUuid() {
        return claimedByUuid;
    }

    public void setClaimedByUuid(UUID claimedByUuid) {
        this.claimedByUuid = claimedByUuid;
    }

    public String getClaimedByName() {
        return claimedByName;
    }

    public void setClaimedByName(String claimedByName) {
        this.claimedByName = claimedByName;
    }

    public long getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(long closedAt) {
        this.closedAt = closedAt;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    public String getReportedMessage() {
        return reportedMessage;
    }

    public void setReportedMessage(String reportedMessage) {
        this.reportedMessage = reportedMessage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getEvidence() {
        return evidence;
    }

    public void setEvidence(String evidence) {
        this.evidence = evidence;
    }
}
