/*
 * Runs the plugin against MySQL storage and checks cross-server sync by polling. Each test gets a
 * fresh database, created before and dropped after, with the config pointing storage at it.
 * startIn restarts the server in one of two folders that share the database but differ in
 * sync.serverName. The tests cover a report round trip with notes, closing and stored alert
 * toggles; a report from server A announced once on server B; the poll watermark kept in
 * data/cache.yml; and a SQLite setup that refuses polling.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs on the MariaDB at 127.0.0.1:3306, each test in a database of its own. */
class MysqlSyncTest extends ServerTest {

    /**
     * Folder of the second server, A; server B uses the test's own dir.
     */
    @TempDir
    Path otherDir;
    /**
     * A random suffix keeps the databases of separate test runs apart, and the hyphens are removed
     * so the name is a plain identifier.
     */
    private final String db = "pr_test_" + UUID.randomUUID().toString().replace("-", "");

    private void sql(String statement) throws Exception {
        // The URL names no database, so CREATE and DROP DATABASE can run; each call opens and
        // closes its own connection.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root");
                Statement st = conn.createStatement()) {
            st.execute(statement);
        }
    }

    @BeforeEach
    void createDatabase() throws Exception {
        sql("CREATE DATABASE " + db);
        config("storage.type", "MYSQL");
        config("storage.mysql.host", "127.0.0.1");
        config("storage.mysql.port", 3306);
        config("storage.mysql.database", db);
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // The server is stopped before the drop.
        if (server != null)
            server.stop();
        sql("DROP DATABASE " + db);
    }

    /** Starts a server in the given folder with this test's config.yml and another sync.serverName. */
    private String startIn(Path serverDir, String serverName) throws Exception {
        // Reads config.yml from the current data folder, so the storage settings made before each
        // test carry over to the other folder.
        YamlConfiguration c = YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile());
        c.set("sync.serverName", serverName);
        c.save(serverDir.resolve("plugins/PlayerReports/config.yml").toFile());
        // Replaces the server field, so the shared helpers and dropDatabase act on this server.
        server = StandInServer.start(serverDir, List.of(Path.of("target/classes")), List.of());
        return server.getStartOutput();
    }

    @Test
    void reportRoundTripOnMysql() throws Exception {
        assertTrue(start().contains("Database connected successfully (MYSQL)!"));
        run("join Alex op", "join Eve", "join Bob", "Bob: /report Eve hacking:Fly");
        assertTrue(run("Alex: /reportsadmin note 1 seen him fly").contains("[Alex] [ReportsAdmin] Note added to #1."));
        // Slot 15 of the report view closes the report, with "Closed by" plus the staff name as
        // the reason.
        assertTrue(run("Alex: /reportsadmin internal view 1", "click Alex 15").contains("[Alex] [Reports] Report #1 closed."));
        assertEquals(List.of(Map.of("reported_name", "Eve", "reporter_name", "Bob", "reason", "Fly", "status", "CLOSED",
                "notes", "seen him fly", "close_reason", "Closed by Alex")),
                rows("SELECT reported_name, reporter_name, reason, status, notes, close_reason FROM pr_reports"));

        // The second toggle takes the ON DUPLICATE KEY UPDATE path.
        run("Alex: /reports !toggle normal", "Alex: /reports !toggle high");
        // Compared as Boolean false, the type these columns come back as on MySQL.
        assertEquals(List.of(Map.of("alerts_normal", false, "alerts_high", false)), rows("SELECT alerts_normal, alerts_high FROM pr_users"));
        run("quit Alex", "join Alex");
        // After the rejoin, the stored off toggles still silence the normal alert.
        assertFalse(run("Bob: /report Eve griefing:Stealing").contains("[Alex]"));
    }

    @Test
    void reportFromAnotherServerIsAnnouncedOnceAfterItsPoll() throws Exception {
        config("sync.enabled", true);
        config("sync.serverName", "B");
        // The first start only confirms the poll mode; the server is stopped before A files its
        // report.
        assertTrue(start().contains("Sync mode active: MYSQL_POLL"));
        server.stop();

        startIn(otherDir, "A");
        assertTrue(run("join Alex op", "join Eve", "join Bob", "Bob: /report Eve hacking:Fly").contains("[Alex] [Reports] Bob reported Eve"));
        // A does not announce its own report again when it polls.
        assertEquals("", run("tick 100"));
        server.stop();

        startIn(dir, "B");
        run("join Carl op", "join Dan");
        String out = run("tick 100");
        // B's staff see exactly one line: the report made on A while B was down.
        assertTrue(out.startsWith("[Carl] [Reports] Bob reported Eve for ") && out.lines().count() == 1, out);
        // The next poll finds nothing newer than the watermark.
        assertEquals("", run("tick 100"));
        server.stop();

        // The watermark, the newest report seen, holds across the restart.
        startIn(dir, "B");
        run("join Carl op");
        assertEquals("", run("tick 100"));
        // last-poll holds the created_at of the only report, so the restart announces nothing
        // again.
        assertEquals(rows("SELECT created_at FROM pr_reports").get(0).get("created_at"),
                YamlConfiguration.loadConfiguration(data().resolve("data/cache.yml").toFile()).getLong("last-poll"));
    }

    @Test
    void sqliteWithMysqlPollWarnsAndDoesNotPoll() throws Exception {
        config("storage.type", "SQLITE");
        config("sync.enabled", true);
        assertTrue(start().contains("[log] [PlayerReports] WARNING: Sync mode MYSQL_POLL is not supported with SQLITE. Sync disabled."));
        run("join Alex op");
        // The row is dated a minute ahead and marked with another server, so a running poll would
        // pick it up; none does, and no cache file is written.
        execute("INSERT INTO pr_reports (reported_name, reporter_name, category_key, reason, server, created_at) VALUES ('Eve', 'Bob', 'hacking', 'Fly', 'X', ?)",
                System.currentTimeMillis() + 60000);
        assertEquals("", run("tick 100"));
        assertFalse(Files.exists(data().resolve("data/cache.yml")));
    }
}
