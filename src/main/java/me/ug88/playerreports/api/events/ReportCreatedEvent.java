package me.ug88.playerreports.api.events;

import me.ug88.playerreports.objects.Report;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread after a new report has been stored.
 */
public class ReportCreatedEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Report report;

    public ReportCreatedEvent(Report report) {
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
