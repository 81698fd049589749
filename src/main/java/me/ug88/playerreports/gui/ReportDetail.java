/*
 * Builds and runs a staff inventory screen for one report. open() lays out items configured in
 * gui/report_detail.yml, fills their text through replacePlaceholders, and registers one click
 * handler per slot in the inherited actions map. Handlers change the report through ReportService
 * (mark as fake, close, delete), run configured Action commands through executeAction, send
 * clickable chat links, or open another menu. The parent* fields and the fromLogs/fromFakeMenu
 * flags carry the caller's menu state unchanged, so the back and close handlers can rebuild that
 * menu at the same page and filter. Items placed later in open() overwrite earlier ones in the
 * same slot, so the order of the blocks decides which item wins.
 */
package me.ug88.playerreports.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.Action;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ReportDetail extends BaseGui {

    private final Report report;
    private final ReportService service;
    /**
     * Filter and page state of the StaffPanel, or the page of the logs or fake menu, this screen
     * came from. It is stored only to be handed back when leaving.
     */
    private final java.util.UUID parentFilterUuid;
    private final boolean parentIsReporter;
    private final boolean parentFromMenu;
    private final String parentFilterCategoryKey;
    private final int parentPage;
    private final int parentParentPage;
    /**
     * These flags choose where the back button returns: fromFakeMenu is checked before fromLogs,
     * and both false means StaffPanel.
     */
    private boolean fromLogs = false;
    private boolean fromFakeMenu = false;

    /**
     * Used when there is no menu context. It passes fromLogs as true, so back leads to LogsMenu
     * page 0, while the close button still returns to an unfiltered StaffPanel at page 0.
     */
    public ReportDetail(PlayerReportsPlugin plugin, Player player, Report report, ReportService service) {
        this(plugin, player, report, service, null, false, false, null, 0, 0, true, false);
    }

    /**
     * Used when coming from StaffPanel. Both origin flags are false, so back rebuilds StaffPanel
     * with the given filters and pages.
     */
    public ReportDetail(PlayerReportsPlugin plugin, Player player, Report report, ReportService service, 
                        java.util.UUID parentFilterUuid, boolean parentIsReporter, boolean parentFromMenu, 
                        String parentFilterCategoryKey, int parentPage, int parentParentPage) {
        this(plugin, player, report, service, parentFilterUuid, parentIsReporter, parentFromMenu, parentFilterCategoryKey, parentPage, parentParentPage, false, false);
    }

    public ReportDetail(PlayerReportsPlugin plugin, Player player, Report report, ReportService service, 
                        java.util.UUID parentFilterUuid, boolean parentIsReporter, boolean parentFromMenu, 
                        String parentFilterCategoryKey, int parentPage, int parentParentPage, boolean fromLogs, boolean fromFakeMenu) {
        super(plugin, player);
        this.report = report;
        this.service = service;
        this.parentFilterUuid = parentFilterUuid;
        this.parentIsReporter = parentIsReporter;
        this.parentFromMenu = parentFromMenu;
        this.parentFilterCategoryKey = parentFilterCategoryKey;
        this.parentPage = parentPage;
        this.parentParentPage = parentParentPage;
        this.fromLogs = fromLogs;
        this.fromFakeMenu = fromFakeMenu;
    }

    @Override
    public void open() {
        // The title is built before createInventory, so placeholders like {id} and {status} are
        // resolved once, at open time. A missing title or size falls back to "Report #{id}" and 45
        // slots.
        FileConfiguration config = plugin.getConfigManager().getConfig("gui/report_detail.yml");
        
        String title = replacePlaceholders(config.getString("title", "Report #{id}"));
        int size = config.getInt("size", 45);
        createInventory(title, size);

        // Fill every slot with the background item
        if (config.contains("fill-item")) {
            ItemStack fill = createItem(config.getConfigurationSection("fill-item"));
            // The same fill stack goes into every slot, so any slot not overwritten by a later
            // block shows the background.
            for (int i = 0; i < size; i++) inventory.setItem(i, fill);
        }

        // Layout items
        if (config.contains("info-item")) {
            ConfigurationSection s = config.getConfigurationSection("info-item");
            ItemStack item = createReportItem(s);
            int slot = s.getInt("slot", 4);
            inventory.setItem(slot, item);
        }

        if (config.contains("back-button")) {
            ConfigurationSection s = config.getConfigurationSection("back-button");
            ItemStack item = createReportItem(s);
            int slot = s.getInt("slot", 40);
            inventory.setItem(slot, item);
            // fromFakeMenu wins over fromLogs. Those two menus only receive parentPage, so any
            // filters are dropped on that path.
            actions.put(slot, e -> {
                // If came from fake reports menu, go back there
                if (fromFakeMenu) {
                    new FakeReportsMenu(plugin, player, service, parentPage).open();
                } else if (fromLogs) {
                    new LogsMenu(plugin, player, service, parentPage).open();
                } else {
                    // Return to StaffPanel with parent context
                    if (parentFilterUuid == null && parentFilterCategoryKey == null) {
                        new StaffPanel(plugin, player, service, null, false, false, null, parentPage, parentParentPage).open();
                    } else {
                        new StaffPanel(plugin, player, service, parentFilterUuid, parentIsReporter, parentFromMenu, parentFilterCategoryKey, parentPage, parentParentPage).open();
                    }
                }
            });
        }

        if (config.contains("teleport-button")) {
            ConfigurationSection s = config.getConfigurationSection("teleport-button");
            ItemStack item = createReportItem(s);
            // There is no default here. A section without a slot key puts the button in slot 0,
            // because getInt returns 0 for a missing key.
            int slot = s.getInt("slot");
            inventory.setItem(slot, item);
            actions.put(slot, e -> {
                // The inventory is closed before teleporting, and the teleport manager receives
                // the reported player's name rather than a UUID.
                player.closeInventory();
                plugin.getTeleportManager().teleportToTarget(player, report.getReportedName());
            });
        }

        if (config.contains("claim-button")) {
            ConfigurationSection s = config.getConfigurationSection("claim-button");
            int slot = s.getInt("slot");
            
            ItemStack item;
            // One slot has three looks, each built from the configured material. FAKE shows the
            // reporter and that the report was punished. CLOSED keeps the config lore with a grey
            // name. Any other status, such as OPEN or CLAIMED, shows the clickable fake-report
            // button.
            if (report.getStatus().equals("FAKE")) {
                // Show fake status item
                item = createReportItem(s);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MessageUtil.color("&c&lMARKED AS FAKE"));
                    List<String> lore = new ArrayList<>();
                    lore.add("");
                    lore.add(MessageUtil.color("&8┃ &7Reporter: &e" + report.getReporterName()));
                    lore.add(MessageUtil.color("&8┃ &7Status: &c&lFAKE REPORT"));
                    lore.add("");
                    lore.add(MessageUtil.color("&7This reporter was punished."));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
            } else if (report.getStatus().equals("CLOSED")) {
                // Show closed item
                item = createReportItem(s);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MessageUtil.color("&8Fake Report (Closed)"));
                    item.setItemMeta(meta);
                }
            } else {
                // Show Fake Report Button
                item = createReportItem(s);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MessageUtil.color("&c&lFake Report"));
                    List<String> lore = new ArrayList<>();
                    lore.add("");
                    lore.add(MessageUtil.color("&7Click to mark this as a"));
                    lore.add(MessageUtil.color("&cfake report &7and warn the"));
                    lore.add(MessageUtil.color("&7reporter: &e" + report.getReporterName()));
                    lore.add("");
                    lore.add(MessageUtil.color("&e▸ Click to process"));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
            }
            inventory.setItem(slot, item);
            
            // The status is read again at click time, so clicking after the report became CLOSED
            // or FAKE does nothing.
            actions.put(slot, e -> {
                if (report.getStatus().equals("CLOSED") || report.getStatus().equals("FAKE")) {
                    return; // Already handled
                }
                
                // Mark as fake
                service.markAsFake(report, player.getName());
                
                // Execute the configured fake_report action, if any
                Action fakeAction = plugin.getActionManager().getAction("fake_report");
                // Marking happens before the optional fake_report action. That action still goes
                // through executeAction's permission check, and a missing action is simply
                // skipped.
                if (fakeAction != null) {
                    executeAction(fakeAction);
                }
                
                player.sendMessage(MessageUtil.color("&8[&cReports&8] &7Report #&f" + report.getId() + " &7marked as &cfake&7."));
                player.sendMessage(MessageUtil.color("&7The reporter &e" + report.getReportedName() + " &7is now the target of this report."));
                // Re-running open() redraws the screen from the report's current status, so the
                // claim slot shows whichever look matches what the service left on the report.
                open(); // Refresh
            });
        }

        if (config.contains("close-button")) {
            ConfigurationSection s = config.getConfigurationSection("close-button");
            int slot = s.getInt("slot");
            
            ItemStack item;
            // The closed lore shows getCloseReason under the "Closed by" label; the close handler
            // below stores "Closed by <name>" in that field.
            if (report.getStatus().equals("CLOSED")) {
                // Show closed item
                item = createReportItem(s);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MessageUtil.color("&8Closed"));
                    List<String> lore = new ArrayList<>();
                    lore.add(MessageUtil.color("&7Closed by: &f" + (report.getCloseReason() != null ? report.getCloseReason() : "Unknown")));
                    // A closedAt of 0 means no time was recorded, so the line is left out instead
                    // of formatting the epoch. The pattern gives text like "Mar 07, 14:05" in the
                    // JVM's default time zone and locale.
                    if (report.getClosedAt() > 0) {
                        lore.add(MessageUtil.color("&7Closed at: &f" + new java.text.SimpleDateFormat("MMM dd, HH:mm").format(new java.util.Date(report.getClosedAt()))));
                    }
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
            } else {
                // Show normal close button
                item = createReportItem(s);
            }
            inventory.setItem(slot, item);
            
            actions.put(slot, e -> {
                if (report.getStatus().equals("CLOSED")) {
                    player.sendMessage(MessageUtil.color("&8[&cReports&8] &cThis report is already closed."));
                    return;
                }
                
                // Close the report without punishment
                String oldStatus = report.getStatus();
                report.setStatus("CLOSED");
                report.setClosedAt(System.currentTimeMillis());
                report.setCloseReason("Closed by " + player.getName());
                // An unclaimed report is credited to the staff member who closes it; an existing
                // claim is kept.
                if (report.getClaimedByUuid() == null) {
                    report.setClaimedByUuid(player.getUniqueId());
                    report.setClaimedByName(player.getName());
                }
                service.updateReport(report, oldStatus);
                
                MessageUtil.send(player, "staff.closed", "id", String.valueOf(report.getId()));
                // Closing returns to StaffPanel even when this screen was opened from the logs or
                // fake menu, using the same filter-reset rule as the back button.
                if (parentFilterUuid == null && parentFilterCategoryKey == null) {
                    new StaffPanel(plugin, player, service, null, false, false, null, parentPage, parentParentPage).open(); 
                } else {
                    new StaffPanel(plugin, player, service, parentFilterUuid, parentIsReporter, parentFromMenu, parentFilterCategoryKey, parentPage, parentParentPage).open(); 
                }
            });
        }

        // Action buttons are centred on startSlot + 4, with one empty slot between them. With the
        // default 27 and three actions: center 31, totalWidth 5, first slot 31 - 2 = 29, giving
        // 29, 31, 33. With four actions, 7 / 2 = 3, giving 28, 30, 32, 34.
        int startSlot = config.getInt("actions-start-slot", 27);

        List<String> actionKeys = plugin.getActionManager().getActionsForCategory(report.getCategoryKey());

        if (actionKeys != null && !actionKeys.isEmpty()) {
            List<Action> actionsToList = new ArrayList<>();
            // Keys with no matching Action are dropped before counting, so unknown keys leave no
            // gaps in the row.
            for (String key : actionKeys) {
                Action a = plugin.getActionManager().getAction(key);
                if (a != null) {
                    actionsToList.add(a);
                }
            }

            int count = actionsToList.size();
            int center = startSlot + 4;
            int totalWidth = (count * 2) - 1;
            // Many actions push the first slot below startSlot. Six actions give 31 - 5 = 26, so
            // the row starts in the previous inventory row.
            int firstActionSlot = center - (totalWidth / 2);

            for (int i = 0; i < count; i++) {
                Action action = actionsToList.get(i);
                int slot = firstActionSlot + (i * 2);

                // A slot past the inventory end stops the loop, so that action and every action
                // after it are not shown.
                if (slot >= size) break;

                ItemStack item = createActionItem(action);
                inventory.setItem(slot, item);

                // Each lambda captures its own action, and the inventory is closed before any
                // command runs.
                actions.put(slot, e -> {
                    player.closeInventory();
                    executeAction(action);
                });
            }
        }

        // Delete Report
        if (player.hasPermission("playerreports.admin.delete")) {
            ItemStack deleteItem = XMaterial.RED_DYE.parseItem();
            ItemMeta dm = deleteItem.getItemMeta();
            dm.setDisplayName(MessageUtil.color("&c&lDelete Report"));
            List<String> dlore = new ArrayList<>();
            dlore.add(MessageUtil.color("&7Completely remove this report"));
            dlore.add(MessageUtil.color("&7from the database."));
            dlore.add("");
            dlore.add(MessageUtil.color("&c&l(!) &7This action is permanent."));
            dm.setLore(dlore);
            deleteItem.setItemMeta(dm);
            
            int dSlot = 36; // Bottom left-ish
            inventory.setItem(dSlot, deleteItem);
            
            actions.put(dSlot, e -> {
                player.closeInventory();
                // The deletion result arrives through the callback. The inventory is already
                // closed, so the player only gets a chat message on success or failure.
                service.deleteReport(report.getId(), new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        player.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7Report &f#" + report.getId() + " &7deleted."));
                    }
                    @Override
                    public void onFailure(Throwable cause) {
                        player.sendMessage(MessageUtil.color("&cError: " + cause.getMessage()));
                    }
                });
            });
        }

        // Staff Note
        if (player.hasPermission("playerreports.admin.note")) {
            ItemStack noteItem = XMaterial.WRITABLE_BOOK.parseItem();
            ItemMeta nm = noteItem.getItemMeta();
            nm.setDisplayName(MessageUtil.color("&e&lAdd Staff Note"));
            List<String> nlore = new ArrayList<>();
            nlore.add(MessageUtil.color("&7Current: &f" + (report.getNotes() != null ? report.getNotes() : "None")));
            nlore.add("");
            nlore.add(MessageUtil.color("&e▸ Click to add/update note"));
            nlore.add(MessageUtil.color("&7(Prompts you in chat)"));
            nm.setLore(nlore);
            applyStandardFlags(nm);
            noteItem.setItemMeta(nm);
            
            int nSlot = 44; // Bottom right
            inventory.setItem(nSlot, noteItem);
            
            // Clicking puts "/reportsadmin note <id> " into the chat box through SUGGEST_COMMAND
            // (for report 12, "/reportsadmin note 12 "). Nothing is sent until the player
            // completes and submits it.
            actions.put(nSlot, e -> {
                player.closeInventory();
                player.sendMessage("");
                player.sendMessage(MessageUtil.color("&8[&c&lReportsAdmin&8] &7Click the message below to add a note:"));
                
                net.md_5.bungee.api.chat.TextComponent suggest = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color("&e&l[CLICK TO ADD NOTE] &7/reportsadmin note " + report.getId() + " ..."));
                suggest.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Click to auto-fill command")).create()));
                suggest.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.SUGGEST_COMMAND, "/reportsadmin note " + report.getId() + " "));
                player.spigot().sendMessage(suggest);
                player.sendMessage("");
            });
        }

        // View Evidence
        if (report.getEvidence() != null && (report.getEvidence().startsWith("http") || report.getEvidence().contains("."))) {
            if (config.contains("view-evidence-button")) {
                ConfigurationSection s = config.getConfigurationSection("view-evidence-button");
                ItemStack item = createReportItem(s);
                int slot = s.getInt("slot");
                inventory.setItem(slot, item);
                
                actions.put(slot, e -> {
                    player.closeInventory();
                    player.sendMessage("");
                    player.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7Click below to open evidence:"));
                    
                    String url = report.getEvidence();
                    if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                        url = "http://" + url;
                    }
                    
                    net.md_5.bungee.api.chat.TextComponent link = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color("&b&n" + report.getEvidence()));
                    link.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Click to open in browser")).create()));
                    link.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.OPEN_URL, url));
                    player.spigot().sendMessage(link);
                    player.sendMessage("");
                });
            }
        }

        // The inventory opens only after every slot and handler is set. A handler that calls
        // open() again repeats this whole build.
        player.openInventory(inventory);
    }

    /**
     * Returns "" for null text, so optional config strings give an empty result instead of an
     * exception.
     */
    private String replacePlaceholders(String text) {
        if (text == null) return "";
        
        String claimedBy = report.getClaimedByName() != null ? report.getClaimedByName() : "None";
        // Every call formats createdAt and looks up the category, even when the text contains no
        // placeholders.
        String timeFormatted = new java.text.SimpleDateFormat("MMM dd, HH:mm").format(new java.util.Date(report.getCreatedAt()));
        
        // Prefer the category's display name over its key
        String categoryDisplay = report.getCategoryKey();
        ReportCategory cat = plugin.getCategoryManager().getCategory(report.getCategoryKey());
        if (cat != null) categoryDisplay = cat.getDisplay();

        // Coloured status display
        String statusColored;
        // Unknown statuses are shown in white, as they are.
        switch (report.getStatus()) {
            case "OPEN":
                statusColored = "&aOPEN";
                break;
            case "CLAIMED":
                statusColored = "&eCLAIMED";
                break;
            case "FAKE":
                statusColored = "&c&lFAKE REPORT";
                break;
            case "CLOSED":
                statusColored = "&cCLOSED";
                break;
            default:
                statusColored = "&f" + report.getStatus();
        }

        // String.replace throws on a null replacement, so reported name, reporter name, reason and
        // server must be non-null. The optional fields fall back to "&7None". {target} and
        // {reported} give the same name, as do {notes} and {staff_notes}.
        String result = text.replace("{id}", String.valueOf(report.getId()))
                          .replace("{target}", report.getReportedName())
                          .replace("{reported}", report.getReportedName())
                          .replace("{reporter}", report.getReporterName())
                          .replace("{reason}", report.getReason())
                          .replace("{category}", categoryDisplay)
                          .replace("{status}", statusColored)
                          .replace("{claimed}", claimedBy)
                          .replace("{server}", report.getServer())
                          .replace("{time}", timeFormatted)
                          .replace("{staff}", player.getName())
                          .replace("{reported_message}", report.getReportedMessage() != null ? report.getReportedMessage() : "&7None")
                          .replace("{staff_notes}", report.getNotes() != null ? report.getNotes() : "&7None")
                          .replace("{notes}", report.getNotes() != null ? report.getNotes() : "&7None")
                          .replace("{evidence}", report.getEvidence() != null ? report.getEvidence() : "&7None");

        // Resolve punishment type placeholders using PunishmentManager helper
        if (result.contains("{punish_cmd_")) {
            // Only one punishment placeholder is resolved per call: the first found in the order
            // BAN, TEMPBAN, MUTE, KICK, WARN. A string holding both {punish_cmd_BAN} and
            // {punish_cmd_MUTE} keeps the MUTE one as literal text.
            String type = "";
            if (result.contains("{punish_cmd_BAN}")) type = "BAN";
            else if (result.contains("{punish_cmd_TEMPBAN}")) type = "TEMPBAN";
            else if (result.contains("{punish_cmd_MUTE}")) type = "MUTE";
            else if (result.contains("{punish_cmd_KICK}")) type = "KICK";
            else if (result.contains("{punish_cmd_WARN}")) type = "WARN";

            if (!type.isEmpty()) {
                // The mapper receives a duration of "1d". If it returns null, the built-in text is
                // used, where MUTE gets 1h, as in "mute <reported> 1h <reason>".
                String mapped = plugin.getPunishmentManager().getMappedCommand(type, report.getReportedName(), report.getReason(), "1d");
                if (mapped != null) {
                    result = result.replace("{punish_cmd_" + type + "}", mapped);
                } else {
                    // Fallback to default
                    switch (type) {
                        case "BAN": result = result.replace("{punish_cmd_BAN}", "ban " + report.getReportedName() + " " + report.getReason()); break;
                        case "TEMPBAN": result = result.replace("{punish_cmd_TEMPBAN}", "tempban " + report.getReportedName() + " 1d " + report.getReason()); break;
                        case "MUTE": result = result.replace("{punish_cmd_MUTE}", "mute " + report.getReportedName() + " 1h " + report.getReason()); break;
                        case "KICK": result = result.replace("{punish_cmd_KICK}", "kick " + report.getReportedName() + " " + report.getReason()); break;
                        case "WARN": result = result.replace("{punish_cmd_WARN}", "warn " + report.getReportedName() + " " + report.getReason()); break;
                    }
                }
            }
        }

        // Translate & colour codes to section signs
        if (result.contains("§") || result.contains("&")) {
            // Every & becomes §, including any inside the reason, notes or evidence, so colour
            // codes typed by players are applied too.
            result = result.replace("&", "§");
        }
        return result;
    }

    private void executeAction(Action action) {
        // Permission is checked once for the whole action. Without it, no command runs and nothing
        // is logged or broadcast.
        if (!player.hasPermission(action.getPermission())) {
            MessageUtil.send(player, "no-permission");
            return;
        }

        for (String cmd : action.getCommands()) {
            // Placeholders are filled for each command, so {staff} is the clicking player and
            // punishment placeholders use the reported player.
            String processed = replacePlaceholders(cmd);

            // runAs is compared without regard to case. Any value other than AS_CONSOLE runs the
            // command as the clicking player.
            if (action.getRunAs().equalsIgnoreCase("AS_CONSOLE")) {
                // If it's a msg/tell command, send it directly to the player
                if (processed.startsWith("msg ") || processed.startsWith("minecraft:msg ") || processed.startsWith("tell ")) {
                    // A console msg or tell line is handled in the plugin. "msg <name> <text>"
                    // splits into at most three parts, and the text, spaces kept, goes to that
                    // player if online. No command is dispatched, even when the target is offline.
                    // With fewer than three parts, the line falls through to dispatchCommand.
                    String[] parts = processed.split(" ", 3);
                    if (parts.length >= 3) {
                        String targetName = parts[1];
                        String message = parts[2];
                        Player target = Bukkit.getPlayer(targetName);
                        if (target != null) {
                            target.sendMessage(MessageUtil.color(message));
                        }
                        continue;
                    }
                }
                
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processed);
            } else {
                player.performCommand(processed);
            }
        }

        // The log entry is written after all commands, including msg lines that were delivered or
        // skipped.
        plugin.getActionLogger().log(player.getName(), report.getReportedName(), action.getKey(), "Executed " + action.getDisplay());
        
        if (action.shouldBroadcast()) {
            // The broadcast text goes through placeholders and colouring, then is sent to every
            // online player.
            String broadcastMessage = replacePlaceholders(action.getBroadcastMessage());
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(MessageUtil.color(broadcastMessage));
            }
        }
    }

    /**
     * Material names are matched through XMaterial. An unknown name, or a match whose parseItem
     * gives null, yields STONE, because Optional.map turns a null result into an empty Optional.
     */
    private ItemStack createReportItem(ConfigurationSection section) {
        String matName = section.getString("material", "STONE");
        Optional<XMaterial> xmat = XMaterial.matchXMaterial(matName);
        ItemStack item = xmat.map(XMaterial::parseItem).orElse(new ItemStack(Material.STONE));
        
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The default name is a single space, which still replaces the item's normal name.
            // Each lore line gets placeholders first, then colour.
            String name = section.getString("name", " ");
            meta.setDisplayName(MessageUtil.color(replacePlaceholders(name)));
            
            List<String> lore = section.getStringList("lore");
            List<String> coloredLore = new ArrayList<>();
            for (String l : lore) {
                coloredLore.add(MessageUtil.color(replacePlaceholders(l)));
            }
            meta.setLore(coloredLore);
            
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createActionItem(Action action) {
        // The same material fallback applies here, with PAPER instead of STONE. The lore is fixed
        // text, not read from config, and the display name is made bold.
        String matName = action.getIcon();
        Optional<XMaterial> xmat = XMaterial.matchXMaterial(matName);
        ItemStack item = xmat.map(XMaterial::parseItem).orElse(new ItemStack(Material.PAPER));

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageUtil.color("&l" + action.getDisplay()));
            
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageUtil.color("&7Execute this action on"));
            lore.add(MessageUtil.color("&7the reported player"));
            lore.add("");
            lore.add(MessageUtil.color("&e▸ Click to execute"));
            
            meta.setLore(lore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }
        return item;
    }
}
