/*
 * Checks staff alert settings and the teleport-to-target flow. Commands are fed to the test server
 * with run, whose returned text holds every message, sound and teleport line produced. The first
 * test toggles normal, high and both alert kinds through both the /reports and /reportsadmin
 * forms, then reads them back after a rejoin and from pr_users. The second test teleports an op to
 * a reported player and back, first in the default mode and then in the FALLBACK mode.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AlertTeleportTest extends ServerTest {

    /**
     * Quits and rejoins the op before running the lines, so the alerts they check depend on the
     * toggles as loaded on join.
     */
    private String rejoinAlexThen(String... lines) {
        run("quit Alex", "join Alex");
        return run(lines);
    }

    /**
     * Compares the whole pr_users table to a single row, so it also proves the op is the only user
     * with stored toggles. The values are compared as Integer, so the columns must come back as
     * integers here.
     */
    private void assertAlerts(int normal, int high) throws Exception {
        assertEquals(List.of(Map.of("alerts_normal", normal, "alerts_high", high)), rows("SELECT alerts_normal, alerts_high FROM pr_users"));
    }

    @Test
    void alertTogglesSurviveRejoinAndSilenceTheirAlerts() throws Exception {
        // A zero cooldown lets the same reporter file the repeated reports in a row.
        config("reporting.cooldownSeconds", 0);
        start();
        run("join Alex op", "join Eve", "join Bob");
        assertTrue(run("Alex: /reports !toggle normal").contains("[Alex] [Reports] Normal alerts are now DISABLED"));
        String out = rejoinAlexThen("Bob: /report Eve hacking:Fly", "Bob: /report Eve hacking:Fly", "Bob: /report Eve hacking:Fly");
        assertFalse(out.contains("[Alex] [Reports] Bob reported"), out);
        // With normal alerts off, the third report still raises the high-priority alert, so each
        // toggle silences only its own kind.
        assertTrue(out.contains("[Alex] [ALERT] Eve has 3 reports for Hacking in the last 30 minutes![ [TP]](run_command: /reportsadmin internal tp Eve"), out);

        assertTrue(run("Alex: /reportsadmin togglealert high").contains("[Alex] [Reports] High-priority alerts are now DISABLED"));
        assertAlerts(0, 0);
        out = rejoinAlexThen("Bob: /report Eve hacking:Fly", "Bob: /report Eve hacking:Fly");
        // The fifth report still runs the console command; only the chat alerts to the op are
        // gone.
        assertTrue(out.contains("[console command] say Eve has been reported 5 times for hacking"), out);
        assertFalse(out.contains("[Alex]"), out);

        // "all" turns both on when both are off, else both off.
        assertTrue(run("Alex: /reports !toggle all").contains("[Alex] [Reports] All alerts are now ENABLED"));
        // Both kinds are on again, so the griefing report reaches the op before the second toggle
        // switches both off.
        out = run("Bob: /report Eve griefing:Stealing", "Alex: /reportsadmin togglealert all");
        assertTrue(out.contains("[Alex] [Reports] Bob reported Eve for Griefing: Stealing"), out);
        assertTrue(out.contains("[Alex] [Reports] All alerts are now DISABLED"), out);
        assertFalse(run("Bob: /report Eve other:Other").contains("[Alex]"));
    }

    @Test
    void teleportToReportedPlayerAndBackRestorePlaceAndGameMode() throws Exception {
        start();
        run("join Alex op", "join Eve");
        assertTrue(run("Alex: /reports !back").contains("[Alex] [Reports] No saved location to return to."));

        // Going out, the game mode is set before the teleport; coming back, the order is reversed,
        // as the expected outputs show.
        String out = run("Alex: /reportsadmin internal tp Eve");
        assertTrue(out.startsWith("[Alex] game mode SPECTATOR\n[Alex] teleported to world 10.0 64.0 0.0\n[Alex] [Reports] Teleporting to Eve..."), out);
        assertTrue(out.contains("[/reports !back](suggest_command: /reports !back"), out);
        assertEquals("[Alex] teleported to world 0.0 64.0 0.0\n[Alex] game mode SURVIVAL\n[Alex] [Reports] You are back at your previous location.\n",
                run("Alex: /reports !back"));

        // Any other mode uses the fallback: its game mode, flight and hidden from players.
        plugin().getConfig().set("teleport.mode", "FALLBACK");
        Player alex = server.getPlayer("Alex");
        Player eve = server.getPlayer("Eve");
        assertTrue(run("Alex: /reportsadmin internal tp Eve").contains("[Alex] game mode CREATIVE\n[Alex] teleported to world 10.0 64.0 0.0"));
        assertTrue(alex.getAllowFlight());
        // The op is hidden from the target while away and visible again after the return.
        assertFalse(eve.canSee(alex));
        run("Alex: /reports !back");
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        assertEquals(0.0, alex.getLocation().getX());
        assertTrue(eve.canSee(alex));
        // Only the op may use the internal teleport.
        assertTrue(run("Eve: /reportsadmin internal tp Alex").contains("[Eve] You do not have permission to do that."));
    }
}
