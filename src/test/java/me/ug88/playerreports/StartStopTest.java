/*
 * Checks the plug-in's full start-and-stop cycle in one test. After start, it checks the data
 * files written, the executors of its four commands, an empty pr_reports table and the admin help.
 * After stop, it checks the disable message and that the database no longer hands out connections.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesWritesItsFilesRegistersCommandsAndDisables() throws Exception {
        String out = start();
        assertTrue(out.contains("PlayerReports enabled successfully!"), out);
        for (String file : new String[] {"config.yml", "messages.yml", "categories.yml", "punishments.yml", "database.db",
                "gui/report_menu.yml", "gui/reason_menu.yml", "gui/confirm_menu.yml", "gui/report_detail.yml", "gui/staff_panel.yml"})
            assertTrue(Files.exists(data().resolve(file)), file);
        for (String command : new String[] {"report", "reports", "reportsadmin", "reportgui"})
            assertNotNull(plugin().getCommand(command).getExecutor(), command);
        assertEquals(0, rows("SELECT * FROM pr_reports").size());

        assertTrue(run("join Alex op", "Alex: /reportsadmin").contains("Reports Admin Help"));
        assertTrue(server.stop().contains("PlayerReports disabled."));
        // plugin() still returns the instance after stop, so its DatabaseManager can be probed,
        // and getConnection must now throw SQLException.
        assertThrows(SQLException.class, () -> plugin().getDatabaseManager().getConnection());
    }
}
