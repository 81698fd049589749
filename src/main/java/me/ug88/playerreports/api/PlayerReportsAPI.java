/*
 * Thin facade for other code. Each call fetches the current ReportService from the plugin and
 * delegates to it, and the constructor publishes itself as the static instance.
 */
package me.ug88.playerreports.api;

import java.util.List;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;

public class PlayerReportsAPI {

    private static PlayerReportsAPI instance;
    private final PlayerReportsPlugin plugin;

    public PlayerReportsAPI(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
        // Each construction replaces the static instance, so getInstance returns null until
        // onEnable has built one.
        instance = this;
    }

    public static PlayerReportsAPI getInstance() {
        return instance;
    }

    public PlayerReportsPlugin getPlugin() {
        return plugin;
    }

    public ReportService getReportService() {
        return plugin.getReportService();
    }

    public void getOpenReports(Callback<List<Report>> callback) {
        plugin.getReportService().getOpenReports(callback);
    }

    public void updateReport(Report report) {
        plugin.getReportService().updateReport(report);
    }
}
