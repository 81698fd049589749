/*
 * Checks the placeholders for reports made and received, with PlaceholderAPI present and absent;
 * each papi line prints a text after its placeholders are filled for a player.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /**
     * Reads as made/received.
     */
    private static final String COUNTS = "%playerreports_reports_made%/%playerreports_reports_received%";

    @Test
    void placeholdersAnswerTheCountsAfterReportsAndAFakeMark() throws Exception {
        assertTrue(start("PlaceholderAPI").contains("PlaceholderAPI hooked!"));
        run("join Admin op", "join Alex", "join Bob", "join Carl");
        assertEquals("[papi] 0/0\n", run("papi Alex " + COUNTS));

        run("Alex: /report Bob hacking:Fly", "Carl: /report Alex spam:Caps");
        // After two reports, the player who both reported and was reported shows 1/1, the player
        // only reported shows 0/1, and the reporter only shows 1/0.
        assertEquals("[papi] 1/1\n[papi] 0/1\n[papi] 1/0\n", run("papi Alex " + COUNTS, "papi Bob " + COUNTS, "papi Carl " + COUNTS));

        // Report detail: the fake button is claim-button, slot 13 of gui/report_detail.yml
        assertTrue(run("Admin: /reports Bob").contains("[Admin]   10: PAPER \"Report #1\""));
        assertTrue(run("click Admin 10").contains("[Admin]   13: BARRIER \"Fake Report\""));
        assertTrue(run("click Admin 13").contains("[Admin] [Reports] Report #1 marked as fake."));
        // After report #1 is marked fake, its reporter goes from 1/1 to 0/2 and its target from
        // 0/1 to 0/0; the other reporter is unchanged.
        assertEquals("[papi] 0/2\n[papi] 0/0\n[papi] 1/0\n", run("papi Alex " + COUNTS, "papi Bob " + COUNTS, "papi Carl " + COUNTS));

        // An unknown placeholder is left as typed, while known ones in the same text are filled.
        assertEquals("[papi] %playerreports_nothing% 0\n", run("papi Alex %playerreports_nothing% %playerreports_reports_made%"));
    }

    @Test
    void withoutPlaceholderApiNothingIsHooked() throws Exception {
        assertFalse(start().contains("PlaceholderAPI hooked!"));
        run("join Alex");
        // Without PlaceholderAPI the text comes back unchanged.
        assertEquals("[papi] " + COUNTS + "\n", run("papi Alex " + COUNTS));
    }
}
