/*
 * Lists reports in a paged chest menu for staff. filterUuid and isReporter choose which reports:
 * all open reports, reports one player filed, or reports filed against one player. loadReports
 * fetches them from ReportService, narrows them to the selected category, stores the result and
 * schedules open() on the main thread. open() draws report items configured in gui/staff_panel.yml
 * plus paging, filter and bottom-row controls. Clicking a report opens ReportDetail with this
 * panel's full state; when the panel was reached from ReportedPlayersMenu, a back button returns
 * to that menu's page. refresh() repeats the fetch and redraws with the click actions cleared.
 */
package me.ug88.playerreports.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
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

public class StaffPanel extends BaseGui {
    private final ReportService service;
    private int page = 0;
    private List<Report> reports = new ArrayList<>();
    /**
     * Null shows all open reports; otherwise this is the player whose reports are listed.
     */
    private final UUID filterUuid;
    /**
     * Only matters when filterUuid is set: true selects reports that player filed, false selects
     * reports filed against them.
     */
    private final boolean isReporter;
    private int categoryFilterIndex = -1; // -1 is All
    private final List<String> categoryKeys = new ArrayList<>();
    /**
     * True when opened from ReportedPlayersMenu. Together with a target, a non-reporter view and
     * staff permission, it swaps the close button for back and logs buttons.
     */
    private final boolean fromMenu;
    /**
     * The ReportedPlayersMenu page to return to; it is only passed along and never changed here.
     */
    private int parentPage = 0;

    public StaffPanel(PlayerReportsPlugin plugin, Player player, ReportService service) {
        this(plugin, player, service, null, false, false, null, 0, 0);
    }

    public StaffPanel(PlayerReportsPlugin plugin, Player player, ReportService service, int page) {
        this(plugin, player, service, null, false, false, null, page, 0);
    }

    public StaffPanel(PlayerReportsPlugin plugin, Player player, ReportService service, UUID filterUuid,
            boolean isReporter, boolean fromMenu) {
        this(plugin, player, service, filterUuid, isReporter, fromMenu, null, 0, 0);
    }

    public StaffPanel(PlayerReportsPlugin plugin, Player player, ReportService service, UUID filterUuid,
            boolean isReporter, boolean fromMenu, String filterCategoryKey, int page, int parentPage) {
        super(plugin, player);
        this.service = service;
        this.filterUuid = filterUuid;
        this.isReporter = isReporter;
        this.fromMenu = fromMenu;
        this.page = page;
        this.parentPage = parentPage;
        this.categoryKeys.addAll(plugin.getCategoryManager().getCategories().keySet());
        if (filterCategoryKey != null) {
            // indexOf returns -1 for a key that is no longer among the categories, which falls
            // back to All.
            categoryFilterIndex = categoryKeys.indexOf(filterCategoryKey);
        }
        loadReports();
    }

    private void loadReports() {
        Callback<List<Report>> callback = new Callback<>() {
            @Override
            public void onSuccess(List<Report> result) {
                // The category filter is applied here to the fetched list, comparing keys without
                // regard to case. ReportedPlayersMenu instead hands its key to the service.
                if (categoryFilterIndex != -1) {
                    String filterCategoryKey = categoryKeys.get(categoryFilterIndex);
                    List<Report> filtered = new ArrayList<>();
                    for (Report r : result) {
                        if (r.getCategoryKey().equalsIgnoreCase(filterCategoryKey)) {
                            filtered.add(r);
                        }
                    }
                    reports = filtered;
                } else {
                    reports = result;
                }
                // runTask moves open() onto the server's main thread, because the service decides
                // which thread runs this callback.
                plugin.getServer().getScheduler().runTask(plugin, () -> open());
            }

            @Override
            public void onFailure(Throwable cause) {
                player.sendMessage("Failed to load reports.");
            }
        };

        // The same three-way choice appears in refresh(), and every source feeds the same
        // callback.
        if (filterUuid == null) {
            service.getOpenReports(callback);
        } else if (isReporter) {
            service.getReportsByReporter(filterUuid, callback);
        } else {
            service.getReportsAgainst(filterUuid, callback);
        }
    }

    @Override
    public void open() {
        FileConfiguration config = plugin.getConfigManager().getConfig("gui/staff_panel.yml");
        String title = config.getString("title", "Staff Panel");

        // Only the view of reports against a player gets a named title. The name comes from the
        // first loaded report, then from the server's offline-player record. If both are null, the
        // configured default title is kept.
        if (filterUuid != null && !isReporter) {
            String targetName = null;
            if (!reports.isEmpty()) {
                targetName = reports.get(0).getReportedName();
            }

            if (targetName == null) {
                targetName = Bukkit.getOfflinePlayer(filterUuid).getName();
            }

            if (targetName != null) {
                String targetTitle = config.getString("title-target", "Reports - {player}");
                title = targetTitle.replace("{player}", targetName);
            }
        }

        int size = 54; // Fix size to 54
        createInventory(title, size);

        ItemStack fill = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        if (config.contains("fill-item")) {
            fill = createItem(config.getConfigurationSection("fill-item"));
        }
        ItemMeta fm = fill.getItemMeta();
        // A name set in the configured fill-item is kept; only a nameless pane gets the
        // single-space name.
        if (fm != null && !fm.hasDisplayName())
            fm.setDisplayName(" ");
        fill.setItemMeta(fm);
        for (int slot : getBorderSlots()) {
            inventory.setItem(slot, fill);
        }

        int[] innerSlots = getInnerSlots();
        int itemsPerPage = innerSlots.length;
        // Same windowing as ReportedPlayersMenu: start is page times the number of inner slots,
        // and end is capped at reports.size().
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, reports.size());

        for (int i = start; i < end; i++) {
            Report report = reports.get(i);
            int slotIndex = i - start;
            if (slotIndex >= innerSlots.length)
                break;
            int slot = innerSlots[slotIndex];

            ItemStack item = createReportItem(config.getConfigurationSection("report-item"), report);
            inventory.setItem(slot, item);
            // The handler captures this report and reads the filter at click time. ReportDetail
            // receives filterUuid, isReporter, fromMenu, the filter key and both page numbers.
            actions.put(slot, e -> {
                String currentKey = categoryFilterIndex == -1 ? null : categoryKeys.get(categoryFilterIndex);
                new ReportDetail(plugin, player, report, service, filterUuid, isReporter, fromMenu, currentKey, page,
                        parentPage).open();
            });
        }

        // NEXT PAGE
        if (reports.size() > (page + 1) * itemsPerPage) {
            // Only reached when reports remain past this page, for example 29 reports with 28
            // inner slots on page 0.
            int nextSlot = 50;
            ItemStack next = XMaterial.ARROW.parseItem();
            ItemMeta nm = next.getItemMeta();
            nm.setDisplayName(MessageUtil.color("&a&lNext Page &7→"));
            next.setItemMeta(nm);
            inventory.setItem(nextSlot, next);
            actions.put(nextSlot, e -> {
                page++;
                open();
            });
        }

        // PREVIOUS PAGE
        if (page > 0) {
            int prevSlot = 48;
            ItemStack prev = XMaterial.ARROW.parseItem();
            ItemMeta pm = prev.getItemMeta();
            pm.setDisplayName(MessageUtil.color("&c&l← &7Previous Page"));
            prev.setItemMeta(pm);
            inventory.setItem(prevSlot, prev);
            actions.put(prevSlot, e -> {
                page--;
                open();
            });
        }

        // Control Items (Bottom Row)
        if (fromMenu && filterUuid != null && !isReporter && player.hasPermission("playerreports.staff")) {
            // Back Button
            ItemStack back = XMaterial.ARROW.parseItem();
            ItemMeta bm = back.getItemMeta();
            bm.setDisplayName(MessageUtil.color("&7&l← &cBack"));
            List<String> lore = new ArrayList<>();
            lore.add(MessageUtil.color("&7Return to reported players"));
            bm.setLore(lore);
            applyStandardFlags(bm);
            back.setItemMeta(bm);
            // Slot 48 is written after the paging arrows, so when page > 0 the back button and its
            // action replace the previous-page arrow.
            inventory.setItem(48, back);
            // Reopens the reported-players list at parentPage. Its category filter starts again at
            // All, because no key is passed back.
            actions.put(48, e -> new ReportedPlayersMenu(plugin, player, service, parentPage).open());

            // Logs Button (Bottom Middle)
            ItemStack logItem = XMaterial.BOOK.parseItem();
            ItemMeta lm = logItem.getItemMeta();
            lm.setDisplayName(MessageUtil.color("&6&lView Logs"));
            applyStandardFlags(lm);
            logItem.setItemMeta(lm);
            inventory.setItem(49, logItem);
            actions.put(49, e -> new LogsMenu(plugin, player, service).open());
        } else {
            // Close Button (Bottom Middle) otherwise
            ItemStack close = XMaterial.BARRIER.parseItem();
            ItemMeta cm = close.getItemMeta();
            cm.setDisplayName(MessageUtil.color("&c&lClose"));
            List<String> lore = new ArrayList<>();
            lore.add(MessageUtil.color("&7Close this menu"));
            cm.setLore(lore);
            applyStandardFlags(cm);
            close.setItemMeta(cm);
            inventory.setItem(49, close);
            // Without the back/logs pair, slot 49 closes the menu, so the panel always has an exit
            // in the bottom middle.
            actions.put(49, e -> player.closeInventory());
        }

        // FILTER BUTTON
        ItemStack filter = XMaterial.HOPPER.parseItem();
        ItemMeta fitm = filter.getItemMeta();
        String catName = "All";
        if (categoryFilterIndex != -1) {
            String filterCategoryKey = categoryKeys.get(categoryFilterIndex);
            ReportCategory cat = plugin.getCategoryManager().getCategory(filterCategoryKey);
            if (cat != null)
                catName = MessageUtil.color(cat.getDisplay());
        }
        fitm.setDisplayName(MessageUtil.color("&6&lFilter By Category"));
        List<String> flore = new ArrayList<>();
        flore.add(MessageUtil.color("&8┃ &7Current: &e" + catName));
        flore.add("");
        flore.add(MessageUtil.color("&6L-Click &7to decrease"));
        flore.add(MessageUtil.color("&6R-Click &7to increase"));
        fitm.setLore(flore);
        applyStandardFlags(fitm);
        filter.setItemMeta(fitm);
        inventory.setItem(45, filter);
        actions.put(45,
                e -> {
                    // Same cycling as in ReportedPlayersMenu: with three categories, a left-click
                    // on All lands on index 2.
                    if (e.getClick().isRightClick()) {
                        categoryFilterIndex++;
                        if (categoryFilterIndex >= categoryKeys.size())
                            categoryFilterIndex = -1;
                    } else if (e.getClick().isLeftClick()) {
                        categoryFilterIndex--;
                        if (categoryFilterIndex < -1)
                            categoryFilterIndex = categoryKeys.size() - 1;
                    }
                    // loadReports is called instead of open() because the category filter is
                    // applied only when a fetch returns. Paging restarts at 0 because the filtered
                    // list may be shorter.
                    page = 0;
                    loadReports();
                });

        player.openInventory(inventory);
        plugin.getGuiRefreshManager().register(player, this);
    }

    private ItemStack createReportItem(ConfigurationSection section, Report report) {
        String matName = section.getString("material", "PAPER");
        Optional<XMaterial> xmat = XMaterial.matchXMaterial(matName);
        // An unknown material name gives an empty Optional and falls back to PAPER. If parseItem
        // returns null, Optional.map also yields empty, so the same fallback applies.
        ItemStack item = xmat.map(XMaterial::parseItem).orElse(new ItemStack(Material.PAPER));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // {id} in the configured name is replaced by the report's id.
            String name = section.getString("name", "Report").replace("{id}", String.valueOf(report.getId()));
            meta.setDisplayName(MessageUtil.color(name));
            List<String> lore = section.getStringList("lore");
            List<String> coloredLore = new ArrayList<>();

            for (String l : lore) {
                // Falls back to the raw category key when no category with that key is registered.
                String categoryDisplay = report.getCategoryKey();
                ReportCategory cat = plugin.getCategoryManager().getCategory(report.getCategoryKey());
                if (cat != null)
                    categoryDisplay = MessageUtil.color(cat.getDisplay());

                String statusColored;
                // Known statuses get fixed colors; any other status value is shown in white
                // exactly as stored.
                switch (report.getStatus()) {
                    case "OPEN":
                        statusColored = "§aOPEN";
                        break;
                    case "CLAIMED":
                        statusColored = "§eCLAIMED";
                        break;
                    case "FAKE":
                        statusColored = "§c§lFAKE";
                        break;
                    case "CLOSED":
                        statusColored = "§cCLOSED";
                        break;
                    default:
                        statusColored = "§f" + report.getStatus();
                        break;
                }

                // Color codes are translated before the placeholders are filled in, so values such
                // as the reason are inserted as stored and not run through MessageUtil.color.
                // {time} formats createdAt in the JVM's default time zone and locale.
                coloredLore.add(MessageUtil.color(l)
                        .replace("{target}", report.getReportedName())
                        .replace("{reporter}", report.getReporterName())
                        .replace("{reason}", report.getReason())
                        .replace("{category}", categoryDisplay)
                        .replace("{status}", statusColored)
                        .replace("{server}", report.getServer())
                        .replace("{time}", new SimpleDateFormat("MMM dd, HH:mm")
                                .format(new Date(report.getCreatedAt()))));
            }
            meta.setLore(coloredLore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void refresh() {
        // Mirrors loadReports, except that a failure is silent and the actions are cleared before
        // the redraw.
        Callback<List<Report>> callback = new Callback<>() {
            @Override
            public void onSuccess(List<Report> result) {
                if (categoryFilterIndex != -1) {
                    String filterCategoryKey = categoryKeys.get(categoryFilterIndex);
                    List<Report> filtered = new ArrayList<>();
                    for (Report r : result) {
                        if (r.getCategoryKey().equalsIgnoreCase(filterCategoryKey)) {
                            filtered.add(r);
                        }
                    }
                    reports = filtered;
                } else {
                    reports = result;
                }
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // Clearing drops the handlers of slots that no longer hold an item after the
                    // list changed, such as a next-page arrow that is no longer needed.
                    actions.clear();
                    open();
                });
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        };

        if (filterUuid == null) {
            service.getOpenReports(callback);
        } else if (isReporter) {
            service.getReportsByReporter(filterUuid, callback);
        } else {
            service.getReportsAgainst(filterUuid, callback);
        }
    }
}
