/*
 * Checks the /report command and the admin actions end to end. It covers filing with
 * category:reason and evidence, the older form with a category word and a free reason, refusals,
 * notes, deletes and the timed cleanup. Each test drives the server with run and checks pr_reports
 * rows through report, which reads one row by id.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportCommandTest extends ServerTest {

    /**
     * One hour in milliseconds, the unit created_at is shifted by here.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Returns null for an id with no row, so deleted reports can be checked with assertNull.
     */
    private Map<String, Object> report(long id) throws Exception {
        List<Map<String, Object>> rows = rows("SELECT * FROM pr_reports WHERE id = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    void filesReportWithLinkAndAlertsOnlyStaffWithNotify() throws Exception {
        start();
        // Carol holds the staff permission alone, and the alert check below shows that this is not
        // enough to be alerted.
        run("join Alex op", "join Bob", "join Carol", "perm Carol playerreports.staff");
        // The third argument is evidence; it is shown as a clickable link in the alert and stored
        // in the evidence column.
        String out = run("Bob: /report Alex hacking:Fly https://example.com/clip");

        assertTrue(out.contains("[Bob] [Reports] You reported Alex for Hacking: Fly"), out);
        assertTrue(out.contains("[Alex] [Reports] Bob reported Alex for Hacking: Fly[ [EVIDENCE]](open_url: https://example.com/clip"), out);
        assertTrue(out.contains("[Alex] sound ENTITY_EXPERIENCE_ORB_PICKUP"), out);
        assertFalse(out.contains("[Carol]"), out);
        Map<String, Object> row = report(1);
        assertEquals("OPEN", row.get("status"));
        assertEquals("Alex", row.get("reported_name"));
        assertEquals("Bob", row.get("reporter_name"));
        assertEquals("hacking", row.get("category_key"));
        assertEquals("Fly", row.get("reason"));
        assertEquals("https://example.com/clip", row.get("evidence"));
        // "default" is the server name stored when no other is set.
        assertEquals("default", row.get("server"));
    }

    @Test
    void legacyFormTakesTheWordsAsReasonUpToTheEvidenceTag() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Dave");
        // In the older form, every word after the category is reason up to a word starting with
        // "link:", whose remainder is the evidence. The first report has no tag and so no
        // evidence.
        String out = run("Bob: /report Dave griefing broke my house", "Bob: /report Alex other took my items link:youtu.be/x");

        assertTrue(out.contains("[Alex] [Reports] Bob reported Dave for Griefing: broke my house\n"), out);
        assertTrue(out.contains("for Other: took my items[ [EVIDENCE]](open_url: http://youtu.be/x"), out);
        assertEquals("broke my house", report(1).get("reason"));
        assertNull(report(1).get("evidence"));
        assertEquals("other", report(2).get("category_key"));
        assertEquals("took my items", report(2).get("reason"));
        assertEquals("youtu.be/x", report(2).get("evidence"));
    }

    @Test
    void refusesUsageSelfCooldownAndOfflineTargets() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Eve", "quit Eve");
        // The self check matches "bob" against the reporter Bob, so name case does not matter;
        // none of these lines files a report.
        String out = run("Bob: /report", "Bob: /report bob hacking:Fly", "Bob: /report Nobody hacking:Fly", "console: /report Alex spam:x");
        assertTrue(out.contains("[Bob] Usage: /report <player> [category:reason] [evidence]"), out);
        assertTrue(out.contains("[Bob] You cannot report yourself."), out);
        assertTrue(out.contains("[Bob] Player Nobody was not found."), out);
        assertTrue(out.contains("[console] Only players can use this command."), out);
        assertEquals(0, rows("SELECT * FROM pr_reports").size());

        // Eve left moments ago, so she still counts; not even an admin may report a name never
        // seen.
        out = run("Bob: /report Eve hacking:Fly", "Bob: /report Eve hacking:Speed", "Alex: /report Ghost spam:ads");
        assertTrue(out.contains("[Bob] [Reports] You reported Eve for Hacking: Fly"), out);
        // The second report against the same player hits the cooldown, whose remaining seconds
        // vary, hence the pattern.
        assertTrue(out.matches("(?s).*\\[Bob\\] Please wait [0-9]+s before reporting this player again\\..*"), out);
        assertTrue(out.contains("[Alex] Player Ghost was not found."), out);
        assertEquals(1, rows("SELECT * FROM pr_reports").size());
    }

    @Test
    void adminNotesAndDeletesReports() throws Exception {
        start();
        run("join Alex op", "join Bob", "Bob: /report Alex hacking:Fly");

        // A note on id 99 is answered with not found.
        String out = run("Alex: /reportsadmin note 1 seen it twice", "Alex: /reportsadmin note 99 nothing");
        assertTrue(out.contains("[Alex] [ReportsAdmin] Note added to #1."), out);
        assertTrue(out.contains("[Alex] Report not found."), out);
        assertEquals("seen it twice", report(1).get("notes"));
        assertTrue(run("Bob: /reportsadmin note 1 mine").contains("[Bob] You do not have permission to do that."));

        // A non-numeric id is refused before any delete.
        out = run("Alex: /reportsadmin delete 1", "Alex: /reportsadmin delete 99", "Alex: /reportsadmin delete x");
        assertTrue(out.contains("[Alex] [ReportsAdmin] Report #1 deleted."), out);
        // An id with no row is still answered as deleted (the repository ignores the row count).
        assertTrue(out.contains("[Alex] [ReportsAdmin] Report #99 deleted."), out);
        assertTrue(out.contains("[Alex] Invalid report ID."), out);
        assertNull(report(1));
    }

    @Test
    void cleanupClosesOpenReportsOlderThanTwelveHoursEveryHalfHour() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Carol", "Bob: /report Alex hacking:Fly", "Bob: /report Carol spam:ads");
        // Report 1 is 13 hours old, past the 12-hour limit; report 2 is 11 hours old and stays
        // open.
        execute("UPDATE pr_reports SET created_at = created_at - ? WHERE id = 1", 13 * HOUR);
        execute("UPDATE pr_reports SET created_at = created_at - ? WHERE id = 2", 11 * HOUR);

        // 5999 ticks are one short of the first run at 6000 ticks, five minutes at 20 ticks a
        // second.
        run("tick 5999");
        assertEquals("OPEN", report(1).get("status"));
        String out = run("tick 1");
        assertTrue(out.contains("Automated cleanup: Closed 1 expired reports"), out);
        assertEquals("CLOSED", report(1).get("status"));
        assertEquals("Automated Cleanup", report(1).get("close_reason"));
        assertNotNull(report(1).get("closed_at"));
        assertEquals("OPEN", report(2).get("status"));

        // Report 2 becomes 13 hours old, but it is closed only at the next run, 36000 ticks or
        // thirty minutes after the first.
        execute("UPDATE pr_reports SET created_at = created_at - ? WHERE id = 2", 2 * HOUR);
        run("tick 35999");
        assertEquals("OPEN", report(2).get("status"));
        run("tick 1");
        assertEquals("CLOSED", report(2).get("status"));
    }
}
