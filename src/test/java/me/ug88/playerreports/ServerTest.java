/*
 * Base for the plug-in's end-to-end tests: each test edits config.yml, starts a server on
 * target/classes inside a JUnit temporary folder, sends it console lines, and queries the
 * plug-in's database directly. The config is loaded once per test instance and changed through
 * config(...). start() then saves it into the plug-in's data folder, so every config(...) call
 * must come before start(). After each test, stopServer stops the server if one was started.
 * rows() and execute() borrow a connection from the running plug-in, so they only work between
 * start() and stop.
 */
package me.ug88.playerreports;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in from target/classes in the stand-in server, in a fresh server folder per test.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    StandInServer server;
    /**
     * JUnit makes a new instance for each test method by default, so edits made through config()
     * do not carry over to other tests.
     */
    private final YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));

    /** Changes a config.yml setting before start (the plug-in keeps an existing config.yml). */
    void config(String path, Object value) {
        config.set(path, value);
    }

    String start(String... plainPlugins) throws Exception {
        // Saved before the server starts so that the plug-in finds the edited file already in
        // place when it enables.
        config.save(data().resolve("config.yml").toFile());
        // The names in plainPlugins are passed through to the server as a list; StaffMenuTest
        // passes "LiteBans" here to check which command a punishment runs.
        server = StandInServer.start(dir, List.of(Path.of("target/classes")), List.of(plainPlugins));
        return server.getStartOutput();
    }

    @AfterEach
    void stopServer() {
        // Stays null when a test never reached start(), for example when it failed earlier.
        if (server != null)
            server.stop();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines)
            out.append(server.run(line));
        return out.toString();
    }

    Path data() {
        return dir.resolve("plugins/PlayerReports");
    }

    PlayerReportsPlugin plugin() {
        return (PlayerReportsPlugin) server.getPluginInstance();
    }

    /** Rows of a query on the plug-in's own database, each column by its lower-case label. */
    List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        // A new connection is opened for each query and closed by try-with-resources; closing the
        // statement also closes its ResultSet, as JDBC requires.
        try (Connection conn = plugin().getDatabaseManager().getConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, so params[0] binds the first "?".
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Lower-casing the labels lets tests read columns under the names written in the
                // SQL, whatever case the driver reports; if two columns share a label, the later
                // one overwrites the earlier one in the map.
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                    row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getObject(c));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Binds parameters the same way as rows(), for statements that change data; the updated row
     * count is ignored.
     */
    void execute(String sql, Object... params) throws Exception {
        try (Connection conn = plugin().getDatabaseManager().getConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }
}
