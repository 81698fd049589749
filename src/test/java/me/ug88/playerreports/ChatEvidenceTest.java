/*
 * Checks two routes that take input from chat: evidence typed while the confirm menu waits for it,
 * and reporting a chat line by clicking it. Clickable parts are printed as [text](action: target |
 * hover: ...), and clickCommand pulls a run_command out of that text so the test can send it back
 * as the clicking player would. The first test walks the category, reason and confirm menus, then
 * cancels, times out and finally confirms evidence. The second follows a clicked message into the
 * chat categories, files it both ways and then turns chat reporting off.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ChatEvidenceTest extends ServerTest {

    /** The run_command of the first clickable part whose command starts with the given text. */
    static String clickCommand(String out, String start) {
        // The lazy group stops at the first " |" before a hover or at the ")" that closes the
        // part. For "run_command: /report Bob spam Chat: hello there | hover: ..." it yields
        // "/report Bob spam Chat: hello there". A command holding ")" or "|" would be cut short.
        Matcher m = Pattern.compile("run_command: (" + Pattern.quote(start) + "[^|)]*?)(?: \\||\\))").matcher(out);
        // Fails with the whole output when no such part exists, so a missing button shows what was
        // printed.
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void evidenceTypedInChatComesBackInConfirmMenuAndIsStored() throws Exception {
        start();
        // Menu mode is switched on first. Slot 10 picks the category and then the reason, which
        // opens the confirm menu; its slot 13 starts evidence collection.
        run("join Alex op", "join Bob", "Bob: /reportgui", "Bob: /report Alex", "click Bob 10", "click Bob 10");
        String out = run("click Bob 13");
        assertTrue(out.contains("[[CLICK TO CANCEL]](run_command: /reportsadmin internal evidencecancel"), out);

        // The typed line is taken as evidence and not sent to chat.
        out = run("Bob: https://imgur.com/abc");
        assertTrue(out.contains("[Bob] Evidence added! Returning to confirmation..."), out);
        assertTrue(out.contains("11: LIME_DYE \"Confirm Report\" | Target: Alex | Category: Hacking | Reason: Fly | Evidence: https://imgur.com/abc"), out);
        assertFalse(out.contains("[Alex]"), out);

        // cancel, the [CLICK TO CANCEL] command and the timeout keep the earlier evidence.
        run("click Bob 13");
        out = run("Bob: cancel");
        assertTrue(out.contains("[Bob] Evidence collection cancelled."), out);
        assertTrue(out.contains("Current: https://imgur.com/abc"), out);
        run("click Bob 13");
        out = run("Bob: /reportsadmin internal evidencecancel");
        assertTrue(out.contains("[Bob] Evidence collection cancelled."), out);
        assertTrue(out.contains("Current: https://imgur.com/abc"), out);
        run("click Bob 13");
        // 1199 ticks print nothing and the 1200th ends collection, a 60-second timeout at 20 ticks
        // a second.
        assertEquals("", run("tick 1199"));
        out = run("tick 1");
        assertTrue(out.contains("[Bob] Evidence collection timed out. Returning to confirmation..."), out);
        assertTrue(out.contains("Current: https://imgur.com/abc"), out);
        // After the timeout chat is plain chat again.
        assertTrue(run("Bob: after").contains("[Alex] [<Bob> after]"));

        // Slot 11 confirms; the stored evidence is the line typed before the three cancels.
        out = run("click Bob 11");
        assertTrue(out.contains("[Alex] [Reports] Bob reported Alex for Hacking: Fly[ [EVIDENCE]](open_url: https://imgur.com/abc"), out);
        assertEquals(List.of(Map.of("evidence", "https://imgur.com/abc")), rows("SELECT evidence FROM pr_reports"));
    }

    @Test
    void clickedChatLineLeadsToChatReportUnlessChatReportingIsOff() throws Exception {
        // A zero cooldown is needed because the same player reports the same target twice.
        config("reporting.cooldownSeconds", 0);
        start();
        run("join Alex", "join Bob", "join Carl op");
        String out = run("Bob: hello there");
        // Other players receive the message only as a clickable part, which replaces the plain
        // chat line.
        assertTrue(out.contains("[Alex] [<Bob> hello there](run_command: /reportsadmin internal showoptions Bob hello there | hover: Click to report this message)"), out);
        assertFalse(out.contains("[Alex] <Bob> hello there"), out);

        // The click offers the chat categories only.
        out = run("Alex: " + clickCommand(out, "/reportsadmin internal showoptions"));
        // The reason of a clicked line is "Chat: " plus the message, while reported_message keeps
        // the bare text, as the row check below shows.
        assertTrue(out.contains("[Spam](run_command: /report Bob spam Chat: hello there"), out);
        assertTrue(out.contains("[Toxicity]") && out.contains("[Advertising]"), out);
        assertFalse(out.contains("Hacking") || out.contains("Griefing") || out.contains("Other"), out);
        out = run("Alex: " + clickCommand(out, "/report Bob spam"));
        assertTrue(out.contains("[Carl] [Reports] Alex reported Bob for Spam: Chat: hello there"), out);

        // The category menu of /report <player> chat <message> carries the message as well.
        run("Alex: /reportgui");
        out = run("Alex: /report Bob chat you lag");
        // In menu mode the chat form offers only the chat categories. Slot 12 picks Toxicity, as
        // the stored row proves, followed by a reason and the confirm button.
        assertTrue(out.contains("11: PAPER \"Spam\"") && out.contains("13: NAME_TAG \"Advertising\""), out);
        assertFalse(out.contains("DIAMOND_SWORD") || out.contains("TNT") || out.contains("BOOK"), out);
        run("click Alex 12", "click Alex 10", "click Alex 11");
        assertEquals(List.of(Map.of("category_key", "spam", "reported_message", "hello there"),
                Map.of("category_key", "toxicity", "reported_message", "you lag")),
                rows("SELECT category_key, reported_message FROM pr_reports ORDER BY id"));

        // The console may run the toggle. It is written to config.yml, and chat goes back to plain
        // lines with no click action.
        out = run("console: /reportsadmin chat", "Bob: plain now");
        assertTrue(out.contains("[console] [ReportsAdmin] Chat reporting is now DISABLED"), out);
        assertTrue(out.contains("[Alex] <Bob> plain now\n"), out);
        assertFalse(out.contains("run_command"), out);
        assertFalse(YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile()).getBoolean("chat-report.enabled"));
    }
}
