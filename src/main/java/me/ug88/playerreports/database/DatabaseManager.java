/*
 * Builds a HikariCP connection pool over either a MySQL server or a SQLite file, picked by the
 * storage.type config value, and then creates the report, category, note, action-log and user
 * tables if they are missing. After the tables exist, it adds newer columns to older tables and
 * ignores any errors from those steps. initialize must run before getConnection, because the pool
 * field stays null until then. Any failure while building the pool is logged rather than thrown,
 * which leaves the field null so that later getConnection calls throw SQLException. close shuts
 * the pool when the plugin stops.
 */
package me.ug88.playerreports.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {

    private final PlayerReportsPlugin plugin;
    /**
     * Null until initialize builds the pool; getConnection and close both check for null before
     * using it.
     */
    private HikariDataSource dataSource;

    public DatabaseManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        FileConfiguration config = plugin.getConfig();
        // Any value other than MYSQL, in any letter case, selects the SQLite branch, so a
        // misspelled type silently falls back to the local file.
        String type = config.getString("storage.type", "SQLITE");
        
        HikariConfig hikari = new HikariConfig();
        
        if (type.equalsIgnoreCase("MYSQL")) {
            String host = config.getString("storage.mysql.host");
            int port = config.getInt("storage.mysql.port");
            String database = config.getString("storage.mysql.database");
            String user = config.getString("storage.mysql.user");
            String pass = config.getString("storage.mysql.password");
            
            hikari.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true");
            hikari.setUsername(user);
            hikari.setPassword(pass);
            // These driver properties turn on prepared statement caching and are set only for
            // MySQL.
            hikari.addDataSourceProperty("cachePrepStmts", "true");
            hikari.addDataSourceProperty("prepStmtCacheSize", "250");
            hikari.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        } else {
            // The database file lives in the plugin's data folder, and the driver class is named
            // explicitly.
            hikari.setJdbcUrl("jdbc:sqlite:" + plugin.getDataFolder() + "/database.db");
            hikari.setDriverClassName("org.sqlite.JDBC");
            hikari.setPoolName("PlayerReports-SQLite");
        }
        
        // Pool sizing and timeouts are read from the storage.mysql keys even when SQLite is
        // chosen, so both backends share them. Defaults are 10 connections, a 5000 ms connection
        // timeout, a 600000 ms (10 minute) idle timeout and a 1800000 ms (30 minute) max lifetime.
        hikari.setMaximumPoolSize(config.getInt("storage.mysql.poolSize", 10));
        hikari.setConnectionTimeout(config.getLong("storage.mysql.connectionTimeout", 5000));
        hikari.setIdleTimeout(config.getLong("storage.mysql.idleTimeout", 600000));
        hikari.setMaxLifetime(config.getLong("storage.mysql.maxLifetime", 1800000));

        try {
            // Building the data source opens the pool. If it throws, the catch below logs the
            // error, dataSource stays null and no tables are created.
            dataSource = new HikariDataSource(hikari);
            // The order matters because migrateReportsTable alters pr_reports, so that table must
            // be created first. The users table is handled by its own method, which picks its
            // dialect separately.
            if (type.equalsIgnoreCase("MYSQL")) {
                createTablesMysql();
            } else {
                createTablesSqlite();
            }
            createUsersTable();
            migrateReportsTable();
            
            // This line is reached even when a table step failed, because each helper catches and
            // logs its own SQLException.
            plugin.getLogger().info("Database connected successfully (" + type + ")!");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to connect to database!", e);
        }
    }

    /**
     * Reads storage.type again and builds the users table for that dialect. The two variants
     * differ only in the uuid column type. New rows default to prefer_gui off and both alert flags
     * on.
     */
    private void createUsersTable() {
        FileConfiguration config = plugin.getConfig();
        String type = config.getString("storage.type", "SQLITE");
        String sql;
        if (type.equalsIgnoreCase("MYSQL")) {
            sql = "CREATE TABLE IF NOT EXISTS pr_users (" +
                    "uuid CHAR(36) PRIMARY KEY, " +
                    "prefer_gui BOOLEAN NOT NULL DEFAULT 0, " +
                    "alerts_normal BOOLEAN NOT NULL DEFAULT 1, " +
                    "alerts_high BOOLEAN NOT NULL DEFAULT 1);";
        } else {
            sql = "CREATE TABLE IF NOT EXISTS pr_users (" +
                    "uuid VARCHAR(36) PRIMARY KEY, " +
                    "prefer_gui BOOLEAN NOT NULL DEFAULT 0, " +
                    "alerts_normal BOOLEAN NOT NULL DEFAULT 1, " +
                    "alerts_high BOOLEAN NOT NULL DEFAULT 1);";
        }

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // IF NOT EXISTS lets this run on every start without failing when the table is already
            // there.
            ps.execute();

            // Add the alert columns to tables created without them
            final String[] migrations = {
                    "ALTER TABLE pr_users ADD COLUMN alerts_normal BOOLEAN NOT NULL DEFAULT 1",
                    "ALTER TABLE pr_users ADD COLUMN alerts_high BOOLEAN NOT NULL DEFAULT 1"
            };
            // Each ALTER has its own try, so a failure on the first still lets the second run. On
            // a freshly created table both columns already exist, so both statements fail and the
            // errors are swallowed.
            for (String mig : migrations) {
                try (PreparedStatement m = conn.prepareStatement(mig)) {
                    m.execute();
                } catch (SQLException ignored) {
                    // already exists/unsupported
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create users table!", e);
        }
    }

    /**
     * Adds the evidence column to pr_reports tables that predate it. Every SQLException is
     * ignored, not only the duplicate-column case, so the info line is logged only when the column
     * was actually added.
     */
    private void migrateReportsTable() {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("ALTER TABLE pr_reports ADD COLUMN evidence TEXT NULL")) {
            ps.execute();
            plugin.getLogger().info("Migrated pr_reports table (added evidence column).");
        } catch (SQLException ignored) {
            // Column likely already exists
        }
    }

    /**
     * Creates four tables on one connection, with MySQL indexes declared inline. All statements
     * share a single catch, so the first failure skips every table after it and is logged once.
     */
    private void createTablesMysql() {
        try (Connection conn = dataSource.getConnection()) {
            String reportsTable = "CREATE TABLE IF NOT EXISTS pr_reports (" +
                    "id BIGINT PRIMARY KEY AUTO_INCREMENT, " +
                    "report_uuid CHAR(36) UNIQUE, " +
                    "reported_uuid CHAR(36), " +
                    "reported_name VARCHAR(16), " +
                    "reporter_uuid CHAR(36), " +
                    "reporter_name VARCHAR(16), " +
                    "category_key VARCHAR(64), " +
                    "reason VARCHAR(255), " +
                    "server VARCHAR(64), " +
                    "status VARCHAR(16), " +
                    "claimed_by_uuid CHAR(36) NULL, " +
                    "claimed_by_name VARCHAR(16) NULL, " +
                    "created_at BIGINT, " +
                    "closed_at BIGINT NULL, " +
                    "close_reason VARCHAR(255) NULL, " +
                    "reported_message TEXT NULL, " +
                    "notes TEXT NULL, " +
                    "evidence TEXT NULL, " +
                    "INDEX (reported_uuid, created_at), " +
                    "INDEX (status, created_at), " +
                    "INDEX (server, created_at));";
            
            // Each statement is closed straight after it runs, so only one is open on the
            // connection at a time.
            try (PreparedStatement ps = conn.prepareStatement(reportsTable)) { ps.execute(); }

            String categoriesTable = "CREATE TABLE IF NOT EXISTS pr_categories (" +
                    "id INT PRIMARY KEY AUTO_INCREMENT, " +
                    "key_name VARCHAR(64) UNIQUE, " +
                    "display VARCHAR(64), " +
                    "icon VARCHAR(64), " +
                    "slot INT);";
            
            try (PreparedStatement ps = conn.prepareStatement(categoriesTable)) { ps.execute(); }

            String notesTable = "CREATE TABLE IF NOT EXISTS pr_notes (" +
                    "id BIGINT PRIMARY KEY AUTO_INCREMENT, " +
                    "report_id BIGINT, " +
                    "staff_uuid CHAR(36), " +
                    "staff_name VARCHAR(16), " +
                    "note VARCHAR(255), " +
                    "created_at BIGINT);";
            
            try (PreparedStatement ps = conn.prepareStatement(notesTable)) { ps.execute(); }

            String actionsTable = "CREATE TABLE IF NOT EXISTS pr_actions_log (" +
                    "id BIGINT PRIMARY KEY AUTO_INCREMENT, " +
                    "report_id BIGINT, " +
                    "action_key VARCHAR(64), " +
                    "staff_uuid CHAR(36), " +
                    "staff_name VARCHAR(16), " +
                    "commands_run TEXT, " +
                    "created_at BIGINT);";
            
            try (PreparedStatement ps = conn.prepareStatement(actionsTable)) { ps.execute(); }

        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create MySQL tables!", e);
        }
    }

    /**
     * In SQLite an INTEGER PRIMARY KEY column aliases the rowid and assigns ids automatically,
     * which takes the place of AUTO_INCREMENT. Because SQLite has no inline INDEX clause, the
     * indexes are created as separate statements. As in the MySQL path, one catch covers all
     * statements, so a failure stops the remaining ones.
     */
    private void createTablesSqlite() {
        try (Connection conn = dataSource.getConnection()) {
            String reportsTable = "CREATE TABLE IF NOT EXISTS pr_reports (" +
                    "id INTEGER PRIMARY KEY, " +
                    "report_uuid VARCHAR(36) UNIQUE, " +
                    "reported_uuid VARCHAR(36), " +
                    "reported_name VARCHAR(16), " +
                    "reporter_uuid VARCHAR(36), " +
                    "reporter_name VARCHAR(16), " +
                    "category_key VARCHAR(64), " +
                    "reason VARCHAR(255), " +
                    "server VARCHAR(64), " +
                    "status VARCHAR(16), " +
                    "claimed_by_uuid VARCHAR(36), " +
                    "claimed_by_name VARCHAR(16), " +
                    "created_at BIGINT, " +
                    "closed_at BIGINT, " +
                    "close_reason VARCHAR(255), " +
                    "reported_message TEXT, " +
                    "notes TEXT, " +
                    "evidence TEXT);";
            
            try (PreparedStatement ps = conn.prepareStatement(reportsTable)) { ps.execute(); }

            // Two indexes are created here, on reported_uuid with created_at and on status with
            // created_at. The MySQL schema also indexes server with created_at.
            try (PreparedStatement ps = conn.prepareStatement("CREATE INDEX IF NOT EXISTS idx_rep_uuid_time ON pr_reports (reported_uuid, created_at);")) { ps.execute(); }
            try (PreparedStatement ps = conn.prepareStatement("CREATE INDEX IF NOT EXISTS idx_status_time ON pr_reports (status, created_at);")) { ps.execute(); }

            String categoriesTable = "CREATE TABLE IF NOT EXISTS pr_categories (" +
                    "id INTEGER PRIMARY KEY, " +
                    "key_name VARCHAR(64) UNIQUE, " +
                    "display VARCHAR(64), " +
                    "icon VARCHAR(64), " +
                    "slot INTEGER);";
            
            try (PreparedStatement ps = conn.prepareStatement(categoriesTable)) { ps.execute(); }

            String notesTable = "CREATE TABLE IF NOT EXISTS pr_notes (" +
                    "id INTEGER PRIMARY KEY, " +
                    "report_id INTEGER, " +
                    "staff_uuid VARCHAR(36), " +
                    "staff_name VARCHAR(16), " +
                    "note VARCHAR(255), " +
                    "created_at BIGINT);";
            
            try (PreparedStatement ps = conn.prepareStatement(notesTable)) { ps.execute(); }

            String actionsTable = "CREATE TABLE IF NOT EXISTS pr_actions_log (" +
                    "id INTEGER PRIMARY KEY, " +
                    "report_id INTEGER, " +
                    "action_key VARCHAR(64), " +
                    "staff_uuid VARCHAR(36), " +
                    "staff_name VARCHAR(16), " +
                    "commands_run TEXT, " +
                    "created_at BIGINT);";
            
            try (PreparedStatement ps = conn.prepareStatement(actionsTable)) { ps.execute(); }

        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create SQLite tables!", e);
        }
    }

    /**
     * Throws when initialize was never called or the pool could not be built. Callers must close
     * the returned connection to hand it back to the pool.
     */
    public Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("DataSource is null");
        }
        return dataSource.getConnection();
    }

    /**
     * Can be called more than once because of the isClosed check. The field is not cleared, so a
     * later getConnection reaches the closed pool instead of the null check.
     */
    public void close() {
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}
