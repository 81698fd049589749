package me.ug88.playerreports.api.events;

import me.ug88.playerreports.objects.Report;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread after a report's new status (such as CLOSED or FAKE) has been saved.
 */
public class ReportStatusChangedEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Report report;
    private final String oldStatus;
    private final String newStatus;

    public ReportStatusChangedEvent(Report report, String oldStatus, String newStatus) {
        this.report = report;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public Report getReport() {
        return report;
    }

    public String getOldStatus() {
        return oldStatus;
    }

    public String getNewStatus() {
        return newStatus;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
