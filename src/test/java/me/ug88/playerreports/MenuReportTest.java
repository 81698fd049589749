/*
 * Checks reporting through menus. After /reportgui or /reports gui, a /report opens a category
 * menu, a click opens the reason menu, another click opens the confirm menu, and only the confirm
 * button files a row. Menus are printed as lines of slot, material and name. The run override
 * makes every step also check that no click moved an item.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: reporting through the category, reason and confirm menus. */
class MenuReportTest extends ServerTest {

    /** No click in a menu may take an item out of its slot. */
    @Override
    String run(String... lines) {
        // Checked on every call, so each click in each test is covered without its own assertion.
        String out = super.run(lines);
        assertFalse(out.contains(" took "), out);
        return out;
    }

    @Test
    void categoryReasonAndConfirmClicksFileTheReport() throws Exception {
        start();
        run("join Alex op", "join Bob");
        assertTrue(run("Bob: /reportgui").contains("[Bob] [Reports] You now report through menus."));

        String out = run("Bob: /report Alex");
        assertTrue(out.contains("[Bob] menu \"Report Alex\" (27 slots)"), out);
        assertTrue(out.contains("10: DIAMOND_SWORD \"Hacking\""), out);
        assertFalse(out.contains("Teaming"), out);
        // Clicks on slot 0 and on slot 60, beyond the 27 slots, print nothing.
        assertEquals("", run("click Bob 0", "click Bob 60"));

        out = run("click Bob 10");
        assertTrue(out.contains("[Bob] menu \"Reason: Hacking\" (27 slots)"), out);
        assertTrue(out.contains("10: PAPER \"Fly\""), out);
        out = run("click Bob 10");
        assertTrue(out.contains("[Bob]   11: LIME_DYE \"Confirm Report\" | Target: Alex | Category: Hacking | Reason: Fly"
                + " | Evidence: None"), out);
        // The confirm menu files nothing until its button is clicked.
        assertEquals(0, rows("SELECT * FROM pr_reports").size());

        out = run("click Bob 11");
        assertTrue(out.contains("[Bob] [Reports] You reported Alex for Hacking: Fly"), out);
        assertTrue(out.contains("[Alex] [Reports] Bob reported Alex for Hacking: Fly"), out);
        List<Map<String, Object>> rows = rows("SELECT * FROM pr_reports");
        assertEquals(1, rows.size());
        assertEquals("Alex", rows.get(0).get("reported_name"));
        assertEquals("Bob", rows.get(0).get("reporter_name"));
        assertEquals("hacking", rows.get(0).get("category_key"));
        assertEquals("Fly", rows.get(0).get("reason"));
        assertEquals("OPEN", rows.get(0).get("status"));
    }

    @Test
    void switchByReportsGui() throws Exception {
        start();
        run("join Alex op", "join Bob");
        // Without the switch, a /report with no category gives the chat list.
        assertTrue(run("Bob: /report Alex").contains("Select a category to report Alex"));

        // Each player switches for himself, and the !gui and gui forms both work.
        assertTrue(run("Alex: /reports !gui").contains("You now report through menus."));
        assertTrue(run("Alex: /report Bob").contains("[Alex] menu \"Report Bob\""));
        // The toggle needs only the report permission.
        assertTrue(run("Bob: /reports gui").contains("[Bob] [Reports] You now report through menus."));
        assertTrue(run("Bob: /report Alex").contains("[Bob] menu \"Report Alex\""));
    }

    @Test
    void backCloseAndCancelButtonsFileNothing() throws Exception {
        start();
        // Slot 14 picks a category and opens its reason menu.
        run("join Alex op", "join Bob", "Bob: /reportgui", "Bob: /report Alex", "click Bob 14");

        // Slot 22 steps back from the reason menu to the categories, and a second click closes the
        // category menu; a further click finds no menu open.
        String out = run("click Bob 22");
        assertTrue(out.contains("[Bob] menu \"Report Alex\""), out);
        assertTrue(run("click Bob 22").contains("[Bob] menu closed"));
        assertEquals("[Bob] no menu open\n", run("click Bob 22"));

        run("Bob: /report Alex", "click Bob 16", "click Bob 10");
        // Slot 15 of the confirm menu cancels, closing it without writing a row.
        out = run("click Bob 15");
        assertTrue(out.contains("[Bob] menu closed") && out.contains("[Bob] Cancelled."), out);
        assertEquals(0, rows("SELECT * FROM pr_reports").size());
    }
}
