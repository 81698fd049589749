/*
 * Checks how report categories are offered and enforced. It covers the clickable chat list from a
 * bare /report, refusal of a disabled category, escalation tiers reached by repeated reports, a
 * reload that picks up an edited categories.yml, and tab completion of category and reason. Each
 * test starts the server, joins players and reads the text that run returns, using rows to inspect
 * pr_reports.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CategoryTest extends ServerTest {

    @Test
    void chatListShowsEnabledCategoriesAndDisabledOneIsRefused() throws Exception {
        start();
        String out = run("join Alex", "join Bob", "Alex: /report Bob");
        assertTrue(out.contains("[Hacking](suggest_command: /report Bob hacking | hover: Click to report for Hacking)"), out);
        assertTrue(out.contains("[Other](suggest_command: /report Bob other"), out);
        // Teaming is off in the categories.yml the server starts with, so it is left out of the
        // list; the reload test below turns it on.
        assertFalse(out.contains("Teaming"), out);

        out = run("Alex: /report Bob teaming:Teaming");
        assertEquals("[Alex] This category is currently disabled.\n", out);
        // The refusal comes before any insert.
        assertEquals(0, rows("SELECT * FROM pr_reports").size());
    }

    @Test
    void escalationTierFiresOnlyWhenTheCountReachesItExactly() throws Exception {
        // A zero cooldown lets one reporter file six reports against the same player.
        config("reporting.cooldownSeconds", 0);
        start();
        run("join Admin op", "join Alex", "join Bob");
        // Sized 7 so that index i holds the output of the i-th report; index 0 is unused.
        String[] out = new String[7];
        for (int i = 1; i <= 6; i++)
            out[i] = run("Alex: /report Bob hacking:Fly");

        assertFalse(out[2].contains("[ALERT]"), out[2]);
        assertTrue(out[3].contains("[Admin] [ALERT] Bob has 3 reports for Hacking in the last 30 minutes!"
                + "[ [TP]](run_command: /reportsadmin internal tp Bob | hover: Teleport to Bob)"
                + "[ [VIEW]](run_command: /reports Bob | hover: View reports against Bob)"), out[3]);
        assertTrue(out[3].contains("[Admin] sound ENTITY_EXPERIENCE_ORB_PICKUP 1.5 0.5"), out[3]);
        assertFalse(out[3].contains("[console command]"), out[3]);
        assertFalse(out[4].contains("[ALERT]"), out[4]);

        // Counts ALERT tags by splitting on them. A limit of -1 keeps trailing empty pieces, so N
        // tags always give N+1 pieces. At five reports exactly one alert is sent, together with
        // the console command and the warning to the reported player.
        assertEquals(1, out[5].split("\\[ALERT]", -1).length - 1, out[5]);
        assertTrue(out[5].contains("[Admin] [ALERT] Bob has 5 reports for Hacking"), out[5]);
        assertTrue(out[5].contains("[console command] say Bob has been reported 5 times for hacking"), out[5]);
        // auto_warn of punishments.yml
        assertTrue(out[5].contains("[Bob] You have been reported several times for hacking. Staff have been alerted."), out[5]);
        // The sixth report matches no tier, so nothing fires after the fifth.
        assertFalse(out[6].contains("[ALERT]") || out[6].contains("[console command]") || out[6].contains("[Bob]"), out[6]);
    }

    @Test
    void reloadCategoriesPicksUpTheChangedFile() throws Exception {
        start();
        run("join Admin op", "join Alex", "join Bob");
        File file = data().resolve("categories.yml").toFile();
        YamlConfiguration categories = YamlConfiguration.loadConfiguration(file);
        categories.set("categories.teaming.enabled", true);
        categories.set("categories.spam.enabled", false);
        // The file is changed on disk while the server runs; the next /report still shows the old
        // list until the reload command runs.
        categories.save(file);

        assertFalse(run("Alex: /report Bob").contains("Teaming"));
        assertTrue(run("Admin: /reportsadmin reload categories").contains("categories.yml reloaded."));
        String out = run("Alex: /report Bob");
        assertTrue(out.contains("[Teaming](suggest_command: /report Bob teaming"), out);
        assertFalse(out.contains("Spam"), out);
        assertTrue(run("Alex: /report Bob teaming:Teaming").contains("[Alex] [Reports] You reported Bob for Teaming: Teaming"));
    }

    @Test
    void tabCompletionOffersCategoriesThenTheirReasons() throws Exception {
        start();
        run("join Alex", "join Bob");
        // A prefix of a category key completes to the key plus a colon. After the colon, the
        // reasons follow in alphabetical order and are matched ignoring case, so spam:c gives
        // Caps. An unknown key gives an empty list.
        assertEquals("[tab] hacking:\n", run("tab Alex /report Bob ha"));
        assertEquals("[tab] hacking:Fly, hacking:KillAura, hacking:Reach, hacking:Speed, hacking:XRay\n",
                run("tab Alex /report Bob hacking:"));
        assertEquals("[tab] spam:Caps\n", run("tab Alex /report Bob spam:c"));
        assertEquals("[tab]\n", run("tab Alex /report Bob nothing:"));
    }
}
