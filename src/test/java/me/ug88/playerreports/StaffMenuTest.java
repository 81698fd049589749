/*
 * Drives the staff menus through console lines: players join, file reports, open /reports and
 * click slots. It then checks the menu text the server prints, the rows in pr_reports, the actions
 * log and ReportStatusChangedEvent. Every call goes through the overridden run(), so each click
 * also asserts that no item left its slot. lastMenu() cuts the output down to the final menu, so
 * an assertion cannot match a menu printed earlier. Each test starts from an empty database, and
 * the tests rely on reports getting ids 1, 2, 3 in the order they are filed.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.ug88.playerreports.api.events.ReportStatusChangedEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Jobs 8 to 13 and 26: the staff menus, a report's detail, the logs and the refresh. */
class StaffMenuTest extends ServerTest {

    /** No click in a menu may take an item out of its slot. */
    @Override
    String run(String... lines) {
        String out = super.run(lines);
        // The whole output is the failure message, so a failing click shows the full menu text.
        assertFalse(out.contains(" took "), out);
        return out;
    }

    /** The last menu the output shows. */
    private static String lastMenu(String out) {
        // If no menu was printed, lastIndexOf gives -1 and substring throws, so callers must
        // expect a menu; for output showing menu "A" and then menu "B", only the part from " menu
        // \"B\"" on is returned.
        return out.substring(out.lastIndexOf(" menu \""));
    }

    private String status(long id) throws Exception {
        // get(0) throws when no row has that id, so this is only used for reports that still
        // exist.
        return (String) rows("SELECT status FROM pr_reports WHERE id = ?", id).get(0).get("status");
    }

    @Test
    void overviewListsReportedPlayersRefreshesAndOpensTheirReports() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Carl", "Bob: /report Carl spam:Caps");
        String out = lastMenu(run("Alex: /reports"));
        assertTrue(out.contains("10: PLAYER_HEAD \"Carl\" |  | ┃ Reports: 1"), out);
        assertTrue(out.contains("49: BOOK \"View Logs (Closed Reports)\""), out);

        // Alex's overview is still open, so the new report refreshes it: Alex now sits in slot 10
        // and Carl moves to 11.
        out = run("Bob: /report Alex hacking:Fly");
        assertTrue(lastMenu(out).contains("10: PLAYER_HEAD \"Alex\"") && out.contains("11: PLAYER_HEAD \"Carl\""), out);
        // A right click on slot 45 steps the category filter; at Hacking, Carl drops out because
        // his only report is Spam.
        out = lastMenu(run("click Alex 45 right"));
        assertTrue(out.contains("Current: Hacking") && out.contains("\"Alex\"") && !out.contains("\"Carl\""), out);
        // The left click is needed before the next step, which expects Carl back in slot 11.
        run("click Alex 45 left");

        out = lastMenu(run("click Alex 11"));
        assertTrue(out.startsWith(" menu \"Reports - Carl\""), out);
        assertTrue(out.contains("10: PAPER \"Report #1\" | Target: Carl | Reporter: Bob | Reason: Caps | Category: Spam"), out);
        assertTrue(out.contains("48: ARROW \"← Back\""), out);
        assertTrue(run("click Alex 10").contains("[Alex] menu \"Report #1\" (45 slots)"));
        // Slot 40 of the detail goes back to the player's report list, and slot 48 of that list
        // goes back to the overview.
        out = lastMenu(run("click Alex 40"));
        assertTrue(out.startsWith(" menu \"Reports - Carl\"") && out.contains("48: ARROW \"← Back\""), out);
        assertTrue(lastMenu(run("click Alex 48")).startsWith(" menu \"» Reported Players\""));
    }

    @Test
    void ownReportsAndReportsAgainstAPlayerWithCategoryFilter() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Carl",
                "Bob: /report Alex hacking:Fly", "Bob: /report Carl spam:Caps", "Carl: /report Alex spam:Caps");
        // Bob joined without op, and his /reports lists only the reports he filed (#1 and #2), not
        // Carl's #3.
        String out = lastMenu(run("Bob: /reports"));
        assertTrue(out.startsWith(" menu \"Reports\"") && out.contains("\"Report #1\"") && out.contains("\"Report #2\""), out);
        assertFalse(out.contains("\"Report #3\""), out);

        // A lower-case name still opens the reports against Alex.
        out = lastMenu(run("Alex: /reports alex"));
        assertTrue(out.startsWith(" menu \"Reports - Alex\"") && out.contains("\"Report #1\"") && out.contains("\"Report #3\""), out);
        out = lastMenu(run("click Alex 45 right"));
        assertTrue(out.contains("Current: Hacking") && out.contains("\"Report #1\"") && !out.contains("\"Report #3\""), out);
        out = run("click Alex 10");
        // In the detail item, Category comes before Reason, the reverse of the list lore checked
        // earlier, and the asserted text depends on that order.
        assertTrue(out.contains("4: PAPER \"Report #1\" | Target: Alex | Reporter: Bob | Category: Hacking | Reason: Fly"), out);
    }

    @Test
    void closeAndMarkFakeStoreTheStatusAndFireTheEvent() throws Exception {
        start();
        List<String> events = new ArrayList<>();
        // Registered after start() because plugin() needs the running instance; each status change
        // is recorded as "#id OLD>NEW".
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(ReportStatusChangedEvent e) {
                events.add("#" + e.getReport().getId() + " " + e.getOldStatus() + ">" + e.getNewStatus());
            }
        }, plugin());
        run("join Alex op", "join Bob", "join Carl", "Bob: /report Carl spam:Caps", "Carl: /report Bob toxicity:Insults");

        // Slot 10 of Carl's list holds report #1, and slot 15 of its detail closes it.
        String out = run("Alex: /reports carl", "click Alex 10", "click Alex 15");
        assertTrue(out.contains("[Alex] [Reports] Report #1 closed."), out);
        assertEquals("CLOSED", status(1));
        assertEquals(List.of("#1 OPEN>CLOSED"), events);

        // Report #2 was filed by Carl against Bob, so Carl, as the reporter, gets the fake notice
        // when slot 13 is clicked.
        out = run("Alex: /reports bob", "click Alex 10", "click Alex 13");
        assertTrue(out.contains("[Carl] Your report was marked as fake by Alex."), out);
        assertTrue(lastMenu(out).contains("13: BARRIER \"MARKED AS FAKE\""), out);
        assertEquals("FAKE", status(2));
        // The expected reported_name of #2 is Carl, the player who filed it, not Bob.
        assertEquals("Carl", rows("SELECT reported_name FROM pr_reports WHERE id = 2").get(0).get("reported_name"));
        assertEquals(List.of("#1 OPEN>CLOSED", "#2 OPEN>FAKE"), events);
        // A second click on slot 13 of a report that is already FAKE must fire no further event,
        // so the count stays at 2.
        run("click Alex 13");
        assertEquals(2, events.size());
    }

    /**
     * Used by both punishment tests: Bob files a Spam report on Carl, Alex opens its detail and
     * clicks slot 32, and the actions log must record the mute with or without a punishment
     * plug-in.
     */
    private String mute(String... plainPlugins) throws Exception {
        start(plainPlugins);
        String out = run("join Alex op", "join Carl", "join Bob", "Bob: /report Carl spam:Caps",
                "Alex: /reports carl", "click Alex 10", "click Alex 32");
        // Read right after run() returns, so the log line must already be written by then.
        String log = Files.readString(data().resolve("logs/actions.log"));
        assertTrue(log.contains("Staff: Alex | Target: Carl | Action: mute | Details: Executed Mute"), log);
        return out;
    }

    @Test
    void punishmentUsesTheDetectedPluginsCommand() throws Exception {
        String out = mute("LiteBans");
        // With LiteBans loaded the mute lasts 1d; without it, the next test expects 1h.
        assertTrue(out.contains("[console command] mute Carl 1d Caps"), out);
    }

    @Test
    void punishmentFallsBackWithoutAPunishmentPlugin() throws Exception {
        String out = mute();
        assertTrue(out.contains("[console command] mute Carl 1h Caps"), out);
    }

    @Test
    void detailDeleteNoteAndEvidenceFollowPermissions() throws Exception {
        start();
        // Carl gets playerreports.staff but not op, so he can open reports but must not see the
        // delete or note items.
        run("join Alex op", "join Bob", "join Carl", "perm Carl playerreports.staff",
                "Bob: /report Carl spam:Caps https://clips.example/v1");
        String out = lastMenu(run("Carl: /reports carl", "click Carl 10"));
        // The third /report argument is stored as evidence and shown in the lore of slot 22.
        assertTrue(out.contains("22: SPYGLASS \"View Evidence\" | https://clips.example/v1"), out);
        assertFalse(out.contains("Delete Report") || out.contains("Add Staff Note"), out);

        // Each check first reopens the list and the detail, so every click starts from the detail
        // of report #1.
        out = run("Alex: /reports carl", "click Alex 10", "click Alex 22");
        assertTrue(out.contains("[Alex] [https://clips.example/v1](open_url: https://clips.example/v1"), out);
        out = run("Alex: /reports carl", "click Alex 10", "click Alex 44");
        // Slot 44 only suggests the note command for report 1 in chat; it does not run it.
        assertTrue(out.contains("(suggest_command: /reportsadmin note 1  | hover: Click to auto-fill command)"), out);
        out = run("Alex: /reports carl", "click Alex 10", "click Alex 36");
        assertTrue(out.contains("[Alex] [Reports] Report #1 deleted."), out);
        // Deleting removes the row itself instead of changing its status.
        assertEquals(0, rows("SELECT * FROM pr_reports").size());
    }

    @Test
    void logsListClosedAndFakeReportsWithTypeFilterAndFakeList() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Carl",
                "Bob: /report Carl spam:Caps", "Carl: /report Bob toxicity:Insults", "Bob: /report Alex other:Other");
        // The statuses are set directly with closed_at as now, which gives one CLOSED and one FAKE
        // report without clicking through menus; #3 stays OPEN.
        execute("UPDATE pr_reports SET status = 'CLOSED', closed_at = ? WHERE id = 1", System.currentTimeMillis());
        execute("UPDATE pr_reports SET status = 'FAKE', closed_at = ? WHERE id = 2", System.currentTimeMillis());

        String out = lastMenu(run("Alex: /reports !logs"));
        // The logs name each report by its target: #1 is against Carl and #2 against Bob.
        assertTrue(out.contains("\"Report #1 - Carl\"") && out.contains("\"Report #2 - Bob\""), out);
        assertFalse(out.contains("Report #3"), out);
        // Slot 47 cycles the type filter: the first click shows Normal Closed only, and the second
        // shows Fake Reports only.
        out = lastMenu(run("click Alex 47"));
        assertTrue(out.contains("Current: Normal Closed") && out.contains("#1") && !out.contains("#2"), out);
        out = lastMenu(run("click Alex 47"));
        assertTrue(out.contains("Current: Fake Reports") && out.contains("#2") && !out.contains("#1"), out);
        assertTrue(run("click Alex 10").contains("[Alex] menu \"Report #2\""));
        // Back from a detail opened in the logs returns to the logs, not to a player's list.
        assertTrue(lastMenu(run("click Alex 40")).startsWith(" menu \"» Closed Reports (Logs)\""));

        out = lastMenu(run("Alex: /reports !fake"));
        // The fake list names #2 after Carl, who filed it, whereas the logs menu named it after
        // Bob.
        assertTrue(out.startsWith(" menu \"» Fake Report Logs\"") && out.contains("10: BARRIER \"Fake Report #2 - Carl\""), out);
        assertFalse(out.contains("#1"), out);
        assertTrue(run("click Alex 10").contains("[Alex] menu \"Report #2\""));
        assertTrue(lastMenu(run("click Alex 40")).startsWith(" menu \"» Fake Report Logs\""));
    }
}
