/*
 * Runs every read and write against the pr_reports table off the main server thread and hands
 * results back through a Callback. Each public method schedules its own Bukkit async task, borrows
 * a connection from DatabaseManager, runs one prepared statement and closes both when its try
 * block ends. Success goes to onSuccess and any SQLException goes to onFailure; a null callback is
 * allowed and simply skipped. Callbacks run on the async worker thread, not the main server
 * thread. Row-to-object conversion for full reports is shared through map, so every query that
 * selects whole rows yields Reports built the same way.
 */
package me.ug88.playerreports.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.objects.ReportedPlayer;
import me.ug88.playerreports.utils.Callback;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class ReportRepository {

    /**
     * Used only as the owning plugin when scheduling async tasks.
     */
    private final Plugin plugin;
    /**
     * Source of a fresh connection for each call; no connection is kept between calls.
     */
    private final DatabaseManager db;

    public ReportRepository(Plugin plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
    }

    /**
     * Writes a new row from the given report; the numeric id column is not written here, and the
     * passed Report is not given one, so later reads take id from the stored row.
     */
    public void createReport(Report report, Callback<Void> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Placeholder order must match the setString/setLong indices below; adding a column
            // means renumbering every later parameter.
            String sql = "INSERT INTO pr_reports (report_uuid, reported_uuid, reported_name, reporter_uuid, reporter_name, category_key, reason, server, status, created_at, reported_message, evidence) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, report.getReportUuid().toString());
                ps.setString(2, report.getReportedUuid().toString());
                ps.setString(3, report.getReportedName());
                ps.setString(4, report.getReporterUuid().toString());
                ps.setString(5, report.getReporterName());
                ps.setString(6, report.getCategoryKey());
                ps.setString(7, report.getReason());
                ps.setString(8, report.getServer());
                ps.setString(9, report.getStatus());
                ps.setLong(10, report.getCreatedAt());
                ps.setString(11, report.getReportedMessage());
                ps.setString(12, report.getEvidence());
                ps.executeUpdate();
                // Void results are signalled by passing null to onSuccess.
                if (callback != null) callback.onSuccess(null);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Treats both OPEN and CLAIMED as still open, so claimed reports stay listed; newest
     * created_at first.
     */
    public void getOpenReports(Callback<List<Report>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Report> reports = new ArrayList<>();
            String sql = "SELECT * FROM pr_reports WHERE status IN ('OPEN', 'CLAIMED') ORDER BY created_at DESC";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                // The ResultSet is not in the try header; JDBC closes it when its statement closes
                // at the end of the block.
                ResultSet rs = ps.executeQuery();
                while (rs.next()) reports.add(map(rs));
                if (callback != null) callback.onSuccess(reports);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Lists every report filed by one player, whatever its status, newest first.
     */
    public void getReportsByReporter(UUID reporterUuid, Callback<List<Report>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Report> reports = new ArrayList<>();
            String sql = "SELECT * FROM pr_reports WHERE reporter_uuid = ? ORDER BY created_at DESC";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, reporterUuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) reports.add(map(rs));
                if (callback != null) callback.onSuccess(reports);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Lists every report against one player, whatever its status, newest first.
     */
    public void getReportsAgainst(UUID reportedUuid, Callback<List<Report>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Report> reports = new ArrayList<>();
            String sql = "SELECT * FROM pr_reports WHERE reported_uuid = ? ORDER BY created_at DESC";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, reportedUuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) reports.add(map(rs));
                if (callback != null) callback.onSuccess(reports);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Matches the row by numeric id, not report_uuid, and rewrites the claim, close, notes and
     * reported-player columns from the object's current values.
     */
    public void updateReport(Report report, Callback<Void> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "UPDATE pr_reports SET status = ?, claimed_by_uuid = ?, claimed_by_name = ?, closed_at = ?, close_reason = ?, notes = ?, reported_uuid = ?, reported_name = ? WHERE id = ?";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, report.getStatus());
                // An unclaimed report stores SQL NULL here, which map later reads back as no
                // claimer.
                ps.setString(2, report.getClaimedByUuid() != null ? report.getClaimedByUuid().toString() : null);
                ps.setString(3, report.getClaimedByName());
                ps.setLong(4, report.getClosedAt());
                ps.setString(5, report.getCloseReason());
                ps.setString(6, report.getNotes());
                ps.setString(7, report.getReportedUuid().toString());
                ps.setString(8, report.getReportedName());
                ps.setLong(9, report.getId());
                ps.executeUpdate();
                if (callback != null) callback.onSuccess(null);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * The affected row count is not checked, so deleting an id that does not exist still reports
     * success.
     */
    public void deleteReport(long id, Callback<Void> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "DELETE FROM pr_reports WHERE id = ?";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setLong(1, id);
                ps.executeUpdate();
                if (callback != null) callback.onSuccess(null);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Same aggregation with no category filter.
     */
    public void getAggregatedReportedPlayers(Callback<List<ReportedPlayer>> callback) {
        getAggregatedReportedPlayers(null, callback);
    }

    /**
     * A null categoryKey selects the unfiltered query; any other value adds a category_key match
     * bound as parameter 1.
     */
    public void getAggregatedReportedPlayers(String categoryKey, Callback<List<ReportedPlayer>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<ReportedPlayer> list = new ArrayList<>();
            String sql;
            if (categoryKey == null) {
                // Grouping is by both uuid and name, so one player reported under two different
                // names yields two entries.
                sql = "SELECT reported_uuid, reported_name, COUNT(*) as report_count, MAX(created_at) as latest_report FROM pr_reports WHERE status IN ('OPEN', 'CLAIMED') GROUP BY reported_uuid, reported_name ORDER BY latest_report DESC";
            } else {
                sql = "SELECT reported_uuid, reported_name, COUNT(*) as report_count, MAX(created_at) as latest_report FROM pr_reports WHERE status IN ('OPEN', 'CLAIMED') AND category_key = ? GROUP BY reported_uuid, reported_name ORDER BY latest_report DESC";
            }
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                if (categoryKey != null) {
                    ps.setString(1, categoryKey);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Example: three open reports against the same uuid and name created at 100,
                    // 250 and 180 collapse into one entry with count 3 and latest 250, and entries
                    // are ordered by that latest value, highest first.
                    list.add(new ReportedPlayer(
                            UUID.fromString(rs.getString("reported_uuid")),
                            rs.getString("reported_name"),
                            rs.getInt("report_count"),
                            rs.getLong("latest_report")
                    ));
                }
                if (callback != null) callback.onSuccess(list);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Returns finished reports, both CLOSED and FAKE, most recently closed first, capped at 54
     * rows.
     */
    public void getClosedReports(Callback<List<Report>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Report> reports = new ArrayList<>();
            String sql = "SELECT * FROM pr_reports WHERE status IN ('CLOSED', 'FAKE') ORDER BY closed_at DESC LIMIT 54";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) reports.add(map(rs));
                if (callback != null) callback.onSuccess(reports);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Only FAKE reports, same ordering and cap of 54 as getClosedReports.
     */
    public void getFakeReports(Callback<List<Report>> callback) {
         Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Report> reports = new ArrayList<>();
            String sql = "SELECT * FROM pr_reports WHERE status = 'FAKE' ORDER BY closed_at DESC LIMIT 54";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) reports.add(map(rs));
                if (callback != null) callback.onSuccess(reports);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }
    
    /**
     * A missing id is not a failure: onSuccess receives null, so callers must null-check the
     * result.
     */
    public void getReport(long id, Callback<Report> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "SELECT * FROM pr_reports WHERE id = ?";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setLong(1, id);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    if (callback != null) callback.onSuccess(map(rs));
                } else {
                    if (callback != null) callback.onSuccess(null);
                }
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Counts reports against a player created strictly after since; with since 1000 a report at
     * 1000 is excluded and one at 1001 is counted.
     */
    public void countReports(UUID reportedUuid, long since, Callback<Integer> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "SELECT COUNT(*) FROM pr_reports WHERE reported_uuid = ? AND created_at > ?";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, reportedUuid.toString());
                ps.setLong(2, since);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    if (callback != null) callback.onSuccess(rs.getInt(1));
                } else {
                    // COUNT(*) without GROUP BY returns one row even when nothing matches, so this
                    // fallback of 0 only guards an empty result set.
                    if (callback != null) callback.onSuccess(0);
                }
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Returns up to limit ids, highest first, from all reports regardless of status.
     */
    public void getRecentIds(int limit, Callback<List<Long>> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Long> ids = new ArrayList<>();
            String sql = "SELECT id FROM pr_reports ORDER BY id DESC LIMIT ?";
            try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setInt(1, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) ids.add(rs.getLong("id"));
                if (callback != null) callback.onSuccess(ids);
            } catch (SQLException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Builds a Report from the current row of any full-row SELECT; the caller must already have
     * advanced the cursor with next().
     */
    private Report map(ResultSet rs) throws SQLException {
        Report report = new Report(
                rs.getLong("id"),
                UUID.fromString(rs.getString("report_uuid")),
                UUID.fromString(rs.getString("reported_uuid")),
                rs.getString("reported_name"),
                UUID.fromString(rs.getString("reporter_uuid")),
                rs.getString("reporter_name"),
                rs.getString("category_key"),
                rs.getString("reason"),
                rs.getString("server"),
                rs.getString("status"),
                rs.getLong("created_at")
        );
        // The claimer name is read only when a non-empty claimer uuid exists, so a row with a name
        // but an empty uuid yields no claimer at all.
        String claimed = rs.getString("claimed_by_uuid");
        if (claimed != null && !claimed.isEmpty()) {
            report.setClaimedByUuid(UUID.fromString(claimed));
            report.setClaimedByName(rs.getString("claimed_by_name"));
        }
        // JDBC getLong returns 0 for SQL NULL, so a report that was never closed comes back with
        // closedAt 0.
        report.setClosedAt(rs.getLong("closed_at"));
        report.setCloseReason(rs.getString("close_reason"));
        report.setReportedMessage(rs.getString("reported_message"));
        report.setNotes(rs.getString("notes"));
        report.setEvidence(rs.getString("evidence"));
        return report;
    }
}
