/*
 * Bootstraps the report system when the server enables the plugin. It loads configuration, opens
 * the database, and builds the repository and the service on top of it. It then creates the API,
 * managers, commands, listeners, an optional PlaceholderAPI hook and a periodic cleanup task, and
 * loads extensions last. Most objects receive this plugin and reach each other through its
 * getters, so each getter returns null until its line in onEnable has run. onDisable stops the GUI
 * refresh, sync, database and extensions, each guarded against null so it also copes with a start
 * that failed partway.
 */
package me.ug88.playerreports;

import java.util.logging.Logger;

import me.ug88.playerreports.api.PlayerReportsAPI;
import me.ug88.playerreports.database.DatabaseManager;
import me.ug88.playerreports.database.ReportRepository;
import me.ug88.playerreports.managers.ActionManager;
import me.ug88.playerreports.managers.CategoryManager;
import me.ug88.playerreports.managers.ConfigManager;
import me.ug88.playerreports.managers.DataManager;
import me.ug88.playerreports.managers.EvidenceManager;
import me.ug88.playerreports.managers.ExtensionManager;
import me.ug88.playerreports.managers.GuiRefreshManager;
import me.ug88.playerreports.managers.PunishmentManager;
import me.ug88.playerreports.managers.SyncManager;
import me.ug88.playerreports.managers.TeleportManager;
import me.ug88.playerreports.managers.UserManager;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.ActionLogger;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerReportsPlugin extends JavaPlugin {

    /**
     * Static handle assigned as the first step of onEnable; getInstance returns null before that.
     */
    private static PlayerReportsPlugin instance;
    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private ReportRepository reportRepository;
    private ReportService reportService;

    private CategoryManager categoryManager;
    private ActionManager actionManager;
    private SyncManager syncManager;
    private TeleportManager teleportManager;
    private ActionLogger actionLogger;
    private GuiRefreshManager guiRefreshManager;
    private EvidenceManager evidenceManager;
    private UserManager userManager;
    private DataManager dataManager;
    private ExtensionManager extensionManager;
    private PunishmentManager punishmentManager;
    private PlayerReportsAPI api;

    @Override
    public void onEnable() {
        instance = this;
        Logger logger = getLogger();

        // Sets the default level of the SLF4J simple logger under this plugin's libs package
        // prefix to error, before any component that might log through it is created.
        System.setProperty("me.ug88.playerreports.libs.slf4j.simpleLogger.defaultLogLevel", "error");
        logger.info("loading PlayerReports v" + getDescription().getVersion() + "...");

        // Initialize Loggers & Config
        this.actionLogger = new ActionLogger(this);
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfigs();
        this.dataManager = new DataManager(this);

        // Init Database & Service
        this.databaseManager = new DatabaseManager(this);
        this.databaseManager.initialize();
        this.reportRepository = new ReportRepository(this, databaseManager);
        // The database is initialized before the repository wraps it, and the service wraps the
        // repository, so these steps keep this order. The API built next only delegates to
        // getReportService, so its calls work once this line has run.
        this.reportService = new ReportService(this, reportRepository);

        // Init API
        this.api = new PlayerReportsAPI(this);

        // Init Extensions
        this.extensionManager = new ExtensionManager(this);

        // Init Managers
        this.categoryManager = new CategoryManager(this);
        this.categoryManager.loadCategories();
        this.actionManager = new ActionManager(this);
        this.actionManager.loadActions();
        this.teleportManager = new TeleportManager(this);
        this.userManager = new UserManager(this);
        this.punishmentManager = new PunishmentManager(this);
        this.punishmentManager.detectProvider();
        this.guiRefreshManager = new GuiRefreshManager(this);
        this.evidenceManager = new EvidenceManager(this);

        // SyncManager is constructed whether or not sync is started below, so onDisable's stop
        // call reaches an object in every case.
        this.syncManager = new SyncManager(this);
        String syncMode = getConfig().getString("sync.mode", "MYSQL_POLL");
        boolean syncEnabled = getConfig().getBoolean("sync.enabled", false);
        String dbType = getConfig().getString("storage.type", "SQLITE");

        // Sync starts only when enabled and not in the one unsupported pairing. For example,
        // sync.enabled true with storage.type sqlite and the default mode MYSQL_POLL logs a
        // warning and never starts, while any other mode or a non-SQLITE storage type starts it.
        // Both comparisons ignore case.
        if (syncEnabled) {
            if (dbType.equalsIgnoreCase("SQLITE") && syncMode.equalsIgnoreCase("MYSQL_POLL")) {
                logger.warning("Sync mode MYSQL_POLL is not supported with SQLITE. Sync disabled.");
            } else {
                this.syncManager.start();
                logger.info("Sync mode active: " + syncMode);
            }
        } else {
            logger.info("Sync is disabled.");
        }

        // Commands
        getCommand("report").setExecutor(new me.ug88.playerreports.commands.ReportCommand(this));
        // Each command name used here must be declared in plugin.yml, because getCommand returns
        // null for an unknown name and the chained call would throw. The single ReportCommand
        // executor created above holds the cooldown map for the whole session.
        getCommand("report").setTabCompleter(new me.ug88.playerreports.commands.ReportTabCompleter(this));
        getCommand("reports")
                .setExecutor(new me.ug88.playerreports.commands.ReportsCommand(this, this.reportService));
        getCommand("reports").setTabCompleter(new me.ug88.playerreports.commands.ReportsTabCompleter());
        getCommand("reportsadmin")
                .setExecutor(new me.ug88.playerreports.commands.ReportsAdminCommand(this, this.reportService));
        getCommand("reportsadmin")
                .setTabCompleter(new me.ug88.playerreports.commands.ReportsAdminTabCompleter(this.reportService));
        getCommand("reportgui").setExecutor(new me.ug88.playerreports.commands.ReportGuiCommand(this));

        // Register Listeners
        getServer().getPluginManager().registerEvents(new me.ug88.playerreports.listeners.GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new me.ug88.playerreports.listeners.ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new me.ug88.playerreports.listeners.PlayerListener(this), this);

        // PAPI Hook
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Runs only when the server reports a loaded plugin named PlaceholderAPI.
            new me.ug88.playerreports.hooks.PlaceholderHook(this).register();
            logger.info("PlaceholderAPI hooked!");
        }

        // Cleanup Task
        getServer().getScheduler().runTaskTimerAsynchronously(this,
                new me.ug88.playerreports.tasks.ReportCleanupTask(this, this.reportService), 20 * 60 * 5, 20 * 60 * 30);

        // Load extensions
        this.extensionManager.loadExtensions();

        // The cleanup task scheduled above first runs after 6000 ticks, about 5 minutes at 20
        // ticks per second. It then repeats every 36000 ticks, about 30 minutes, off the main
        // thread. Extensions are loaded only after all managers, commands and listeners exist.
        logger.info("PlayerReports enabled successfully!");
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that threw before a field was set. The GUI refresh is
        // cleared and sync stopped before the database is closed, and extensions are disabled
        // last, after the database is already closed.
        if (guiRefreshManager != null)
            guiRefreshManager.clear();
        if (syncManager != null)
            syncManager.stop();
        if (databaseManager != null)
            databaseManager.close();

        // Disable Extensions
        if (extensionManager != null) {
            extensionManager.disableExtensions();
        }

        getLogger().info("PlayerReports disabled.");
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public ActionLogger getActionLogger() {
        return actionLogger;
    }

    public static PlayerReportsPlugin getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ReportRepository getReportRepository() {
        return reportRepository;
    }

    public ReportService getReportService() {
        return reportService;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public CategoryManager getCategoryManager() {
        return categoryManager;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public GuiRefreshManager getGuiRefreshManager() {
        return guiRefreshManager;
    }

    public EvidenceManager getEvidenceManager() {
        return evidenceManager;
    }

    public ExtensionManager getExtensionManager() {
        return extensionManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public PlayerReportsAPI getApi() {
        return api;
    }
}
