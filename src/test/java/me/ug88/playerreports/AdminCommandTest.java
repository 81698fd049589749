package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerTest {

    private static final String CHAT_LIST = "] » Select a category to report Alex:";
    private static final String MENU = "] menu \"Report Alex\"";

    private void replace(String file, String from, String to) throws Exception {
        Path path = data().resolve(file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    @Test
    void reportGuiSwitchesOwnModeAndKeepsItOverRejoin() throws Exception {
        start();
        run("join Alex op", "join Bob");
        assertTrue(run("Bob: /report Alex").contains("[Bob" + CHAT_LIST));

        String out = run("Bob: /reportgui", "Bob: /report Alex");
        assertTrue(out.contains("[Bob] [Reports] You now report through menus."), out);
        assertTrue(out.contains("[Bob" + MENU), out);

        out = run("close Bob", "quit Bob", "join Bob", "Bob: /report Alex");
        assertTrue(out.contains("[Bob" + MENU), out);

        out = run("Bob: /reportgui", "Bob: /report Alex", "console: /reportgui");
        assertTrue(out.contains("[Bob] [Reports] You now report through chat."), out);
        assertTrue(out.contains("[Bob" + CHAT_LIST), out);
        assertFalse(out.contains(MENU), out);
        assertTrue(out.contains("[console] Only players can use this command."), out);
    }

    @Test
    void adminGuiSwitchesTheDefaultOfPlayersWithoutAChoice() throws Exception {
        start();
        run("join Alex op", "join Bob", "join Carol", "Bob: /reportgui", "Bob: /reportgui");

        String out = run("Alex: /reportsadmin gui", "Carol: /report Alex", "Bob: /report Alex");
        assertTrue(out.contains("[Alex] [ReportsAdmin] Global GUI reporting is now ENABLED"), out);
        assertTrue(out.contains("[Carol" + MENU), out);
        assertTrue(out.contains("[Bob" + CHAT_LIST), out);
        assertTrue(YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile()).getBoolean("reporting.use-gui"));

        out = run("Alex: /reportsadmin gui", "Carol: /report Alex");
        assertTrue(out.contains("Global GUI reporting is now DISABLED"), out);
        assertTrue(out.contains("[Carol" + CHAT_LIST), out);
    }

    @Test
    void helpIsClickableForPlayersAndPlainForConsole() throws Exception {
        start();
        run("join Alex op", "join Bob");
        for (String line : new String[] {"Alex: /reports help", "Alex: /reports !nope"}) {
            String out = run(line);
            assertTrue(out.contains("[Alex] Reports Help: (Click to use)"), out);
            assertTrue(out.contains("[Alex] [ » /reports !back](suggest_command: /reports !back | hover: Return to previous location"), out);
        }
        String out = run("Alex: /reportsadmin ?");
        assertTrue(out.contains("[Alex] [ » /reportsadmin delete](suggest_command: /reportsadmin delete  | hover:"), out);

        out = run("console: /reportsadmin");
        assertTrue(out.contains("[console] Reports Admin Help: (Click to use)"), out);
        assertTrue(out.contains("[console]  » /reportsadmin delete <id> - Delete report"), out);
        assertFalse(out.contains("suggest_command"), out);

        out = run("Bob: /reportsadmin help", "Bob: /reports help");
        assertEquals(2, out.split("You do not have permission to do that.").length - 1, out);
    }

    @Test
    void reloadRereadsEachTargetAndChatToggleIsSaved() throws Exception {
        start();
        run("join Alex op", "join Bob");
        replace("messages.yml", "&cYou cannot report yourself.", "No self reports.");
        replace("config.yml", "use-gui: false", "use-gui: true");
        replace("gui/report_menu.yml", "&8Report {target}", "Accuse {target}");

        String out = run("Alex: /reportsadmin reload messages", "Bob: /report Bob x:y", "Bob: /report Alex");
        assertTrue(out.contains("[Alex] [Reports] messages.yml reloaded."), out);
        assertTrue(out.contains("[Bob] No self reports."), out);
        assertTrue(out.contains("[Bob" + CHAT_LIST), out);

        out = run("Alex: /reportsadmin reload config", "Bob: /report Alex");
        assertTrue(out.contains("[Alex] [Reports] config.yml reloaded."), out);
        assertTrue(out.contains("[Bob" + MENU) && out.contains("16: BOOK \"Other\""), out);

        out = run("Alex: /reportsadmin reload gui", "Bob: /report Alex");
        assertTrue(out.contains("[Alex] [Reports] All GUI configs reloaded."), out);
        assertTrue(out.contains("[Bob] menu \"Accuse Alex\""), out);

        replace("messages.yml", "No self reports.", "Never yourself.");
        out = run("Alex: /reportsadmin reload", "Alex: /reportsadmin reload punishments", "Alex: /reportsadmin reload foo",
                "Bob: /report Bob x:y");
        assertTrue(out.contains("[Alex] [Reports] Configuration reloaded."), out);
        assertTrue(out.contains("[Alex] [Reports] punishments.yml reloaded."), out);
        assertTrue(out.contains("[Alex] [Reports] Unknown reload target: foo"), out);
        assertTrue(out.contains("[Bob] Never yourself."), out);

        out = run("Alex: /reportsadmin chat", "Bob: hello");
        assertTrue(out.contains("[Alex] [ReportsAdmin] Chat reporting is now DISABLED"), out);
        assertTrue(out.contains("[Alex] <Bob> hello"), out);
        assertFalse(YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile()).getBoolean("chat-report.enabled"));
        assertTrue(run("Alex: /reportsadmin chat").contains("Chat reporting is now ENABLED"));
        assertTrue(run("Bob: /reportsadmin chat").contains("[Bob] You do not have permission to do that."));
    }

    @Test
    void tabCompletesReportsAndReportsAdmin() throws Exception {
        start();
        run("join Alex op", "join Bob");
        assertEquals("[tab] !alerts, !back, !fake, !fakes, !gui, !history, !logs, !toggle, Alex, Bob, alerts, gui, toggle\n",
                run("tab Alex /reports "));
        assertEquals("[tab] !fake, !fakes\n", run("tab Alex /reports !F"));
        assertEquals("[tab] high\n", run("tab Alex /reports !toggle h"));
        assertEquals("[tab] !gui, gui\n", run("tab Bob /reports "));

        assertEquals("[tab] chat, delete, gui, note, reload, togglealert\n", run("tab Alex /reportsadmin "));
        assertEquals("[tab] categories, config\n", run("tab Alex /reportsadmin reload c"));
        assertEquals("[tab] all, high, normal\n", run("tab Alex /reportsadmin togglealert "));
        assertEquals("[tab]\n", run("tab Alex /reportsadmin delete "));
        run("Bob: /report Alex hacking:Fly");
        assertEquals("[tab] 1\n", run("tab Alex /reportsadmin note "));
        assertEquals("[tab]\n", run("tab Bob /reportsadmin "));
    }
}
