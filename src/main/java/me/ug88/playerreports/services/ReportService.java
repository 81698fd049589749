/*
 * Takes player reports, alerts staff about them, escalates repeat offenders and wraps the report
 * repository for the rest of the plugin. A report by name first resolves the target's UUID on an
 * async task, then the UUID overload checks the category, builds a Report and stores it. After a
 * successful store it moves to the main server thread to update player stats, alert staff, run
 * checkThreshold, refresh GUIs, reload the cached recent ids and fire ReportCreatedEvent.
 * checkThreshold counts the target's reports inside a time window and runs a tier's actions only
 * when the count equals that tier's threshold. markAsFake moves a report onto its own reporter and
 * runs the same threshold check for them.
 */
package me.ug88.playerreports.services;

import java.util.List;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.database.ReportRepository;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.objects.ReportedPlayer;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ReportService {
    private final PlayerReportsPlugin plugin;
    private final ReportRepository repository;
    /**
     * Cache of up to 20 recent report ids, refilled by loadRecentIds. A copy-on-write list lets
     * callers iterate it while a refill replaces the contents.
     */
    private final List<Long> recentIds = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ReportService(PlayerReportsPlugin plugin, ReportRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
        loadRecentIds();
    }

    /**
     * Runs at construction and again after each created or deleted report. A failed fetch is
     * ignored, so the previous contents stay in place.
     */
    private void loadRecentIds() {
        repository.getRecentIds(20, new Callback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> ids) {
                recentIds.clear();
                recentIds.addAll(ids);
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        });
    }

    /**
     * Returns the live cache, not a copy, so callers see later refills.
     */
    public List<Long> getRecentIds() {
        return recentIds;
    }

    /**
     * Short form with no reported chat message and no evidence; both are passed on as null.
     */
    public void createReport(Player reporter, String targetName, String categoryKey, String reason) {
        createReport(reporter, targetName, categoryKey, reason, null, null);
    }

    public void createReport(Player reporter, String targetName, String categoryKey, String reason, String reportedMessage) {
        createReport(reporter, targetName, categoryKey, reason, reportedMessage, null);
    }

    /**
     * Resolves the target by name on an async scheduler task, then continues on that same async
     * thread into the UUID overload. An online player with that exact name wins; otherwise an
     * offline player is used.
     */
    public void createReport(Player reporter, String targetName, String categoryKey, String reason, String reportedMessage, String evidence) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            UUID targetUuid = null;
            Player onlineTarget = Bukkit.getPlayerExact(targetName);
            if (onlineTarget != null) {
                targetUuid = onlineTarget.getUniqueId();
            } else {
                // Bukkit makes up a UUID for any name, so only a name that has joined before
                // counts.
                OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
                if (offline.hasPlayedBefore())
                    targetUuid = offline.getUniqueId();
            }

            // Neither an online player nor a known offline player matched, so the reporter gets
            // the player-not-found message with {player} filled in and nothing is stored.
            if (targetUuid == null) {
                reporter.sendMessage(MessageUtil.get("player-not-found").replace("{player}", targetName));
                return;
            }

            createReport(reporter, targetName, targetUuid, categoryKey, reason, reportedMessage, evidence);
        });
    }

    public void createReport(Player reporter, String targetName, UUID targetUuid, String category, String reason) {
        createReport(reporter, targetName, targetUuid, category, reason, null, null);
    }

    public void createReport(Player reporter, String targetName, UUID targetUuid, String category, String reason, String reportedMessage) {
        createReport(reporter, targetName, targetUuid, category, reason, reportedMessage, null);
    }

    /**
     * Builds the report and stores it through the repository; all follow-up work happens in the
     * success callback.
     */
    public void createReport(Player reporter, String targetName, UUID targetUuid, String category, String reason, String reportedMessage, String evidence) {
        ReportCategory catInfo = plugin.getCategoryManager().getCategory(category);
        // An unknown category (null) is still accepted; only a known category that is switched off
        // blocks the report.
        if (catInfo != null && !catInfo.isEnabled()) {
            reporter.sendMessage(MessageUtil.color("&cThis category is currently disabled."));
            return;
        }

        // The id is passed as 0, and a fresh random UUID is generated for each report. The server
        // name comes from sync.serverName (default "default"), the status starts as "OPEN" and the
        // timestamp is the current time in milliseconds.
        Report report = new Report(
                0L,
                UUID.randomUUID(),
                targetUuid,
                targetName,
                reporter.getUniqueId(),
                reporter.getName(),
                category,
                reason,
                plugin.getConfig().getString("sync.serverName", "default"),
                "OPEN",
                System.currentTimeMillis()
        );
        report.setReportedMessage(reportedMessage);
        report.setEvidence(evidence);

        repository.createReport(report, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Everything after a successful store runs on the main server thread through
                // runTask, because it touches players, config and plugin events.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // Update stats
                    plugin.getDataManager().updatePlayer(reporter.getUniqueId(), reporter.getName());
                    plugin.getDataManager().updatePlayer(targetUuid, targetName);
                    plugin.getDataManager().incrementReportsMade(reporter.getUniqueId());
                    plugin.getDataManager().incrementReportsReceived(targetUuid);

                    // Looked up again to get the display name; a category missing from the manager
                    // shows its raw key instead.
                    ReportCategory catObj = plugin.getCategoryManager().getCategory(category);
                    String display = (catObj != null) ? catObj.getDisplay() : category;

                    reporter.sendMessage(MessageUtil.get("report-submitted")
                            .replace("{target}", targetName)
                            .replace("{category}", MessageUtil.color(display))
                            .replace("{reason}", reason));
                    
                    String msg = MessageUtil.get("report-received")
                            .replace("{target}", targetName)
                            .replace("{player}", reporter.getName())
                            .replace("{category}", MessageUtil.color(display))
                            .replace("{reason}", reason);

                    // Only notify players with notify permission who haven't opted out AND alerts are enabled.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Three checks apply: the notify permission, that staff member's
                        // normal-alerts toggle, and the global staffNotify.alerts.normal flag. The
                        // flag is read again for each player.
                        if (p.hasPermission("playerreports.notify") && 
                            plugin.getUserManager().isNormalAlertsEnabled(p.getUniqueId()) &&
                            plugin.getConfig().getBoolean("staffNotify.alerts.normal", true)) {
                            
                            // The legacy-coloured text is turned into components so that a
                            // clickable button can be appended after it.
                            net.md_5.bungee.api.chat.TextComponent fullMsg = new net.md_5.bungee.api.chat.TextComponent("");
                            for (net.md_5.bungee.api.chat.BaseComponent bc : net.md_5.bungee.api.chat.TextComponent.fromLegacyText(msg)) {
                                fullMsg.addExtra(bc);
                            }

                            if (evidence != null && (evidence.startsWith("http") || evidence.contains("."))) {
                                String url = evidence;
                                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                
                                net.md_5.bungee.api.chat.TextComponent evidenceBtn = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color(" &b&l[EVIDENCE]"));
                                evidenceBtn.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, 
                                        new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Click to open evidence link:\n&b" + evidence)).create()));
                                evidenceBtn.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.OPEN_URL, url));
                                fullMsg.addExtra(evidenceBtn);
                            }
                            
                            p.spigot().sendMessage(fullMsg);

                            // An unknown sound name makes Sound.valueOf throw. The exception is
                            // swallowed, so that staff member gets the message without a sound.
                            if (plugin.getConfig().getBoolean("staffNotify.sound", true)) {
                                try {
                                    String sound = plugin.getConfig().getString("staffNotify.soundName", "ENTITY_EXPERIENCE_ORB_PICKUP");
                                    p.playSound(p.getLocation(), org.bukkit.Sound.valueOf(sound), 1.0f, 1.0f);
                                } catch (Exception ignored) {}
                            }
                        }
                    }

                    // Check threshold
                    checkThreshold(targetUuid, targetName, category);

                    // GUIs are refreshed and the id cache is reloaded before ReportCreatedEvent is
                    // fired, and the event comes last.
                    plugin.getGuiRefreshManager().notifyChange();
                    loadRecentIds();

                    plugin.getServer().getPluginManager().callEvent(new me.ug88.playerreports.api.events.ReportCreatedEvent(report));
                });
            }

            @Override
            public void onFailure(Throwable cause) {
                // This failure path sends the message straight from the callback, without
                // switching to the main thread.
                reporter.sendMessage("§cError creating report: " + cause.getMessage());
            }
        });
    }

    /**
     * Moves the report onto its own reporter: the reporter fields stay as they are, so afterwards
     * the reporter and the reported player are the same person.
     */
    public void markAsFake(Report report, String staffName) {
        String oldStatus = report.getStatus();
        UUID originalTargetUuid = report.getReportedUuid();
        UUID reporterUuid = report.getReporterUuid();
        String reporterName = report.getReporterName();

        // We switch the roles: the reporter is now the one being reported.
        report.setReportedUuid(reporterUuid);
        report.setReportedName(reporterName);

        report.setStatus("FAKE");
        report.setClosedAt(System.currentTimeMillis());
        report.setCloseReason("Marked as fake by " + staffName);
        // The old status is passed along, so updateReport fires ReportStatusChangedEvent only if
        // the status really changed.
        updateReport(report, oldStatus);

        // Update stats: 
        // 1. Remove received from original target (it was marked fake)
        plugin.getDataManager().decrementReportsReceived(originalTargetUuid);
        // 2. Remove made from original reporter (it was a fake report)
        plugin.getDataManager().decrementReportsMade(reporterUuid);
        // 3. Add received to original reporter (he is now the reported player)
        plugin.getDataManager().incrementReportsReceived(reporterUuid);

        // Check threshold for the new reported player (the one who made the fake report).
        checkThreshold(reporterUuid, reporterName, report.getCategoryKey());
    }

    /**
     * Escalation runs only when the category is known and categories.yml has an escalation.tiers
     * section for it.
     */
    public void checkThreshold(UUID targetUuid, String targetName, String categoryKey) {
        ReportCategory cat = plugin.getCategoryManager().getCategory(categoryKey);
        if (cat == null)
            return;

        // Threshold config keys in categories.yml: categories.<key>.escalation.windowMinutes
        FileConfiguration cats = plugin.getConfigManager().getConfig("categories.yml");
        String basePath = "categories." + categoryKey + ".escalation";
        if (!cats.contains(basePath + ".tiers"))
            return;

        int windowMinutes = cats.getInt(basePath + ".windowMinutes", 30);
        // Start of the window in epoch milliseconds. For example, the default 30 minutes gives now
        // minus 1,800,000.
        long since = System.currentTimeMillis() - ((long) windowMinutes * 60 * 1000);

        // Read tier configs: { tier -> count threshold, actions }
        org.bukkit.configuration.ConfigurationSection tiersSection =
                cats.getConfigurationSection(basePath + ".tiers");
        if (tiersSection == null) return;

        // Build sorted list of (tier number, count threshold) for descending evaluation
        List<int[]> tierCounts = new java.util.ArrayList<>();
        // Tier keys that are not integers, or that have a count of 0 or less, are skipped
        // silently.
        for (String tierKey : tiersSection.getKeys(false)) {
            int count = cats.getInt(basePath + ".tiers." + tierKey + ".count", 0);
            if (count > 0) {
                try { tierCounts.add(new int[]{Integer.parseInt(tierKey), count}); }
                catch (NumberFormatException ignored) {}
            }
        }
        // Sorted by threshold count, highest first. For example, tiers 1:3 and 2:5 become
        // [(2,5),(1,3)]. If two tiers share a count, the one listed first in the config wins.
        tierCounts.sort((a, b) -> Integer.compare(b[1], a[1])); // highest first

        // The repository counts the target's reports created since the window start; the result
        // arrives in the callback.
        repository.countReports(targetUuid, since, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer reportCount) {
                // Find the highest tier that the current count satisfies
                int matchedTier = -1;
                int matchedCount = 0;
                for (int[] tc : tierCounts) {
                    // The first entry whose count the total reaches is the highest tier reached.
                    // With [(2,5),(1,3)], a total of 4 matches tier 1.
                    if (reportCount >= tc[1]) {
                        matchedTier = tc[0];
                        matchedCount = tc[1];
                        break;
                    }
                }
                if (matchedTier < 0) return; // threshold not reached

                // Only fire if this exact count was just reached (not a later count)
                if (reportCount != matchedCount) return;

                final int tierNum = matchedTier;
                // Actions are read and run on the main server thread. The action list is read from
                // the path built with the parsed tier number.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    List<String> actions = cats.getStringList(basePath + ".tiers." + tierNum + ".actions");
                    for (String actKey : actions) {
                        // Three kinds of action are supported: "notify_staff", "custom:<command>",
                        // and any other key, which is looked up as a configured Action.
                        if (actKey.equalsIgnoreCase("notify_staff")) {
                            // Honor config key: staffNotify.alerts.high
                            if (!plugin.getConfig().getBoolean("staffNotify.alerts.high", true)) continue;

                            String tierMsg = MessageUtil.get("threshold.reached")
                                    .replace("{target}", targetName)
                                    .replace("{category}", MessageUtil.color(cat.getDisplay()))
                                    .replace("{count}", String.valueOf(reportCount))
                                    .replace("{window}", String.valueOf(windowMinutes));

                            net.md_5.bungee.api.chat.TextComponent msg = new net.md_5.bungee.api.chat.TextComponent("");
                            for (net.md_5.bungee.api.chat.BaseComponent bc : net.md_5.bungee.api.chat.TextComponent.fromLegacyText(tierMsg)) {
                                msg.addExtra(bc);
                            }

                            net.md_5.bungee.api.chat.TextComponent tp = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color(" &b&l[TP]"));
                            tp.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, 
                                new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Teleport to &f" + targetName)).create()));
                            tp.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/reportsadmin internal tp " + targetName));

                            net.md_5.bungee.api.chat.TextComponent view = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color(" &6&l[VIEW]"));
                            view.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, 
                                new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7View reports against &f" + targetName)).create()));
                            view.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/reports " + targetName));

                            // The TP and VIEW buttons put the name into a command, so they are
                            // added only when the name is non-empty and has no spaces or control
                            // characters.
                            if (isCommandArgument(targetName)) {
                                msg.addExtra(tp);
                                msg.addExtra(view);
                            }

                            for (Player p : Bukkit.getOnlinePlayers()) {
                                // Respect per-staff and high alerts toggles
                                if (p.hasPermission("playerreports.notify") &&
                                    plugin.getUserManager().isHighAlertsEnabled(p.getUniqueId())) {
                                    p.spigot().sendMessage(msg);
                                    
                                    if (plugin.getConfig().getBoolean("staffNotify.sound", true)) {
                                        try {
                                            p.playSound(p.getLocation(), org.bukkit.Sound.valueOf(
                                                plugin.getConfig().getString("staffNotify.soundName", "ENTITY_EXPERIENCE_ORB_PICKUP")
                                            ), 1.5f, 0.5f);
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }
                        } else if (actKey.startsWith("custom:")) {
                            // A custom command needs a name that is safe to use as an argument;
                            // otherwise this action is skipped and the loop moves to the next one.
                            if (!isCommandArgument(targetName)) continue;
                            // Format: custom: command to run
                            String customCmd = actKey.substring(7).trim();
                            // Replace placeholders in custom command
                            customCmd = customCmd.replace("{reported}", targetName)
                                                 .replace("{target}", targetName)
                                                 .replace("{category}", categoryKey);
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), customCmd);
                        } else {
                            // Find the action by key and auto-execute it
                            me.ug88.playerreports.objects.Action action = plugin.getActionManager().getAction(actKey);
                            if (action != null) {
                                executeAutoAction(action, targetName, categoryKey);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs an Action automatically during escalation, with "Auto-escalation" as the reason and
     * "Console" as the staff name.
     */
    private void executeAutoAction(me.ug88.playerreports.objects.Action action,
                                    String targetName, String categoryKey) {
        // Only actions set to run AS_CONSOLE are executed automatically; all others are skipped
        // completely, including their broadcast.
        if (!action.getRunAs().equalsIgnoreCase("AS_CONSOLE")) return; // Only auto-run console cmds

        // Execute all commands from the action
        for (String cmd : action.getCommands()) {
            // The name is the same for every command, so an unsafe name stops the loop before the
            // first command is run.
            if (!isCommandArgument(targetName)) break;
            String processed = cmd
                    .replace("{reported}", targetName)
                    .replace("{target}", targetName)
                    .replace("{category}", categoryKey)
                    .replace("{reason}", "Auto-escalation")
                    .replace("{staff}", "Console");
            
            // Handle msg/tell directly for legacy color support
            if (processed.startsWith("msg ") || processed.startsWith("tell ")) {
                String[] parts = processed.split(" ", 3);
                // A msg or tell line with fewer than three parts is not handled here and falls
                // through to the console dispatch below.
                if (parts.length >= 3) {
                    Player msgTarget = Bukkit.getPlayer(parts[1]);
                    if (msgTarget != null) {
                        msgTarget.sendMessage(MessageUtil.color(parts[2]));
                    }
                    continue; // Already handled
                }
            }
            
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processed);
        }
        
        // Handle global broadcast
        if (action.shouldBroadcast()) {
            String bMsg = action.getBroadcastMessage()
                    .replace("{reported}", targetName)
                    .replace("{target}", targetName)
                    .replace("{category}", categoryKey)
                    .replace("{reason}", "Auto-escalation");
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(MessageUtil.color(bMsg));
            }
        }
    }

    /**
     * True only for a non-empty string with no whitespace or ISO control characters. For example,
     * "Steve" passes, while "Steve Jobs" and "" fail.
     */
    private static boolean isCommandArgument(String value) {
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) return false;
        }
        return true;
    }

    /**
     * The read methods below hand the caller's callback straight to the repository, with no thread
     * switch and no caching.
     */
    public void getOpenReports(Callback<List<Report>> callback) {
        repository.getOpenReports(callback);
    }

    public void getReportsByReporter(UUID reporterUuid, Callback<List<Report>> callback) {
        repository.getReportsByReporter(reporterUuid, callback);
    }

    public void getReportsAgainst(UUID reportedUuid, Callback<List<Report>> callback) {
        repository.getReportsAgainst(reportedUuid, callback);
    }

    public void getAggregatedReportedPlayers(Callback<List<ReportedPlayer>> callback) {
        repository.getAggregatedReportedPlayers(callback);
    }

    public void getAggregatedReportedPlayers(String categoryKey, Callback<List<ReportedPlayer>> callback) {
        repository.getAggregatedReportedPlayers(categoryKey, callback);
    }

    /**
     * On success it refreshes GUIs and reloads the id cache on the main thread, then reports
     * success. A failure is passed through at once. A null callback is allowed.
     */
    public void deleteReport(long id, Callback<Void> callback) {
        repository.deleteReport(id, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    plugin.getGuiRefreshManager().notifyChange();
                    loadRecentIds();
                    if (callback != null)
                        callback.onSuccess(null);
                });
            }

            @Override
            public void onFailure(Throwable cause) {
                if (callback != null)
                    callback.onFailure(cause);
            }
        });
    }

    public void getClosedReports(Callback<List<Report>> callback) {
        repository.getClosedReports(callback);
    }

    public void getReport(long id, Callback<Report> callback) {
        repository.getReport(id, callback);
    }

    public void getFakeReports(Callback<List<Report>> callback) {
        repository.getFakeReports(callback);
    }

    /**
     * With no old status, a successful update only refreshes GUIs and never fires a status event.
     */
    public void updateReport(Report report) {
        updateReport(report, null);
    }

    public void updateReport(Report report, String oldStatus) {
        repository.updateReport(report, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    plugin.getGuiRefreshManager().notifyChange();
                    // The comparison ignores case, so a change from "OPEN" to "open" fires no
                    // ReportStatusChangedEvent. The event carries the old and new status.
                    if (oldStatus != null && !oldStatus.equalsIgnoreCase(report.getStatus())) {
                        plugin.getServer().getPluginManager()
                                .callEvent(new me.ug88.playerreports.api.events.ReportStatusChangedEvent(report,
                                        oldStatus, report.getStatus()));
                    }
                });
            }
        });
    }
}
