/*
 * Shows closed and fake reports as a paged 54-slot chest menu with category and status filters.
 * Construction fetches the closed reports through the service, and the callback stores them,
 * filters them, then schedules open() on the server thread. open() repaints the border, the report
 * books and the controls from the current page and filter state. Each page or filter click changes
 * that state, clears the click actions and calls open() again. refresh() fetches again and
 * repaints, and the page and filters carry over because they are fields.
 */
package me.ug88.playerreports.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LogsMenu extends BaseGui {

    private final ReportService service;
    /**
     * Zero-based page index, which applyFilters resets to 0 when the filtered list no longer
     * reaches this page.
     */
    private int page = 0;
    /**
     * The fetched and filtered lists are replaced as a whole on each fetch or filter change and
     * are never edited in place.
     */
    private List<Report> allReports = new ArrayList<>();
    private List<Report> filteredReports = new ArrayList<>();

    // Filters: -1 = All Categories
    private int categoryFilterIndex = -1;
    // Filters: 0=All, 1=Normal, 2=Fake
    private int statusFilterIndex = 0;

    /**
     * categoryFilterIndex indexes into this list, so its order is the order in which the category
     * filter cycles.
     */
    private final List<String> categoryKeys = new ArrayList<>();

    public LogsMenu(PlayerReportsPlugin plugin, Player player, ReportService service) {
        this(plugin, player, service, 0);
    }

    public LogsMenu(PlayerReportsPlugin plugin, Player player, ReportService service, int page) {
        super(plugin, player);
        this.service = service;
        this.page = page;
        // The keys are copied once here, so the filter cycles over the categories that exist when
        // the menu is built.
        this.categoryKeys.addAll(plugin.getCategoryManager().getCategories().keySet());
        // The menu is not opened here; it appears only after the fetch callback succeeds.
        loadData();
    }

    private void loadData() {
        service.getClosedReports(new Callback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> result) {
                allReports = result;
                applyFilters();
                // runTask moves open() onto the server's main thread, because the service decides
                // which thread runs the callback.
                plugin.getServer().getScheduler().runTask(plugin, () -> open());
            }

            @Override
            public void onFailure(Throwable cause) {
                // On failure nothing opens and the player only sees this message.
                player.sendMessage("§cFailed to load logs.");
            }
        });
    }

    /**
     * Both filters must pass. The category is compared ignoring case, status index 1 keeps CLOSED,
     * 2 keeps FAKE, and 0 keeps every status.
     */
    private void applyFilters() {
        filteredReports = allReports.stream()
                .filter(r -> {
                    if (categoryFilterIndex != -1) {
                        String filterKey = categoryKeys.get(categoryFilterIndex);
                        if (!r.getCategoryKey().equalsIgnoreCase(filterKey))
                            return false;
                    }
                    if (statusFilterIndex == 1) {
                        if (!r.getStatus().equals("CLOSED"))
                            return false;
                    } else if (statusFilterIndex == 2) {
                        if (!r.getStatus().equals("FAKE"))
                            return false;
                    }
                    return true;
                })
                .collect(Collectors.toList());

        int itemsPerPage = getInnerSlots().length;
        // With, say, 28 inner slots and 10 matching reports while on page 1, 28 >= 10 sends the
        // view back to page 0. The page > 0 check leaves page 0 alone even when nothing matches.
        if (page * itemsPerPage >= filteredReports.size() && page > 0) {
            page = 0;
        }
    }

    @Override
    public void open() {
        createInventory("&8» &6&lClosed Reports &8(Logs)", 54);

        // Borders
        ItemStack fill = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        ItemMeta fm = fill.getItemMeta();
        fm.setDisplayName(" ");
        applyStandardFlags(fm);
        fill.setItemMeta(fm);
        for (int slot : getBorderSlots()) {
            inventory.setItem(slot, fill);
        }

        // Pagination
        int[] innerSlots = getInnerSlots();
        int itemsPerPage = innerSlots.length;
        // With 28 slots, page 2 and 60 reports, start is 56 and end is min(84, 60) = 60, so the
        // page shows 4 books.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, filteredReports.size());

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");

        for (int i = start; i < end; i++) {
            Report r = filteredReports.get(i);
            int slotIndex = i - start;
            if (slotIndex >= innerSlots.length)
                break;
            int slot = innerSlots[slotIndex];

            ItemStack item = XMaterial.WRITTEN_BOOK.parseItem();
            // If WRITTEN_BOOK can't be resolved on this server version, a plain book is used.
            if (item == null)
                item = XMaterial.BOOK.parseItem();
            ItemMeta meta = item.getItemMeta();

            meta.setDisplayName(MessageUtil.color("&c&lReport #" + r.getId() + " &8- &f" + r.getReportedName()));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageUtil.color("&8┃ &7Target: &c" + r.getReportedName()));
            lore.add(MessageUtil.color("&8┃ &7Reporter: &b" + r.getReporterName()));

            String categoryDisplay = r.getCategoryKey();
            me.ug88.playerreports.objects.ReportCategory cat = plugin.getCategoryManager()
                    .getCategory(r.getCategoryKey());
            // With no registered category for the key, the raw key is shown instead of the display
            // name.
            if (cat != null)
                categoryDisplay = MessageUtil.color(cat.getDisplay());
            lore.add(MessageUtil.color("&8┃ &7Category: &e" + categoryDisplay));
            lore.add(MessageUtil.color("&8┃ &7Reason: &f" + r.getReason()));

            lore.add("");
            String status = r.getStatus();
            String statusColored;
            // FAKE shows in bold red and CLOSED in gray; any other status is shown as-is in green.
            if (status.equals("FAKE"))
                statusColored = "&c&lFAKE REPORT";
            else if (status.equals("CLOSED"))
                statusColored = "&7CLOSED";
            else
                statusColored = "&a" + status;

            lore.add(MessageUtil.color("&8┃ &7Status: " + statusColored));

            // The handler line appears only when a claimer name is set and not empty.
            if (r.getClaimedByName() != null && !r.getClaimedByName().isEmpty()) {
                lore.add(MessageUtil.color("&8┃ &7Handled by: &e" + r.getClaimedByName()));
            }

            lore.add("");
            lore.add(MessageUtil.color("&8┃ &7Created: &f" + sdf.format(new Date(r.getCreatedAt()))));
            // A closedAt of 0 or less counts as no close time, so the Closed line is left out.
            if (r.getClosedAt() > 0)
                lore.add(MessageUtil.color("&8┃ &7Closed: &f" + sdf.format(new Date(r.getClosedAt()))));

            lore.add("");
            lore.add(MessageUtil.color("&e▸ Click to view details"));

            meta.setLore(lore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);

            inventory.setItem(slot, item);

            // The lambda keeps this iteration's report r, so each slot opens its own report; the
            // current page is among the arguments passed.
            actions.put(slot,
                    e -> new ReportDetail(
                            plugin, player, r, service, null, false, false, null, page, 0, true, false).open());
        }

        // Navigation & Controls (Row 5)
        // Slot 45: Back
        inventory.setItem(45, createNav("&7&l← &cBack", XMaterial.ARROW));
        actions.put(45,
                e -> new ReportedPlayersMenu(
                        plugin, player, service).open());

        // Slot 48: Prev
        if (page > 0) {
            inventory.setItem(48, createNav("&c&l← &7Previous Page", XMaterial.ARROW));
            // The Previous button exists only when page > 0, so the decrement can't go below 0.
            // Clearing actions first removes handlers bound for the old page, such as a Next
            // button the new page doesn't have.
            actions.put(48, e -> {
                page--;
                actions.clear();
                open();
            });
        }

        // Slot 50: Next
        if (filteredReports.size() > (page + 1) * itemsPerPage) {
            // Shown only while reports remain past this page. With 28 slots and 30 reports, page 0
            // has 30 > 28; on page 1, 30 > 56 fails.
            inventory.setItem(50, createNav("&a&lNext Page &7→", XMaterial.ARROW));
            actions.put(50, e -> {
                page++;
                actions.clear();
                open();
            });
        }

        // Slot 46: Category Filter
        ItemStack catFilter = XMaterial.HOPPER.parseItem();
        ItemMeta cm = catFilter.getItemMeta();
        cm.setDisplayName(MessageUtil.color("&e&lFilter: Category"));
        List<String> clore = new ArrayList<>();
        // Index -1 shows "All"; otherwise the raw key is shown, not the display name.
        String currentCat = categoryFilterIndex == -1 ? "All" : categoryKeys.get(categoryFilterIndex);
        clore.add(MessageUtil.color("&8┃ &7Current: &f" + currentCat));
        clore.add("");
        clore.add(MessageUtil.color("&6L-Click &7to next"));
        clore.add(MessageUtil.color("&6R-Click &7to previous"));
        cm.setLore(clore);
        catFilter.setItemMeta(cm);
        inventory.setItem(46, catFilter);
        actions.put(46, e -> {
            // A right click steps back and any other click type steps forward. The cycle runs -1,
            // 0 … size-1, then back to -1. With no categories, size-1 is -1, so the filter stays
            // on All.
            if (e.getClick() == org.bukkit.event.inventory.ClickType.RIGHT) {
                categoryFilterIndex--;
                if (categoryFilterIndex < -1)
                    categoryFilterIndex = categoryKeys.size() - 1;
            } else {
                categoryFilterIndex++;
                if (categoryFilterIndex >= categoryKeys.size())
                    categoryFilterIndex = -1;
            }
            // The list is filtered again before the redraw; the page is kept unless it now lies
            // past the end, in which case it returns to 0.
            applyFilters();
            actions.clear();
            open();
        });

        // Slot 47: Status Filter
        ItemStack statFilter = XMaterial.COMPARATOR.parseItem();
        ItemMeta sm = statFilter.getItemMeta();
        sm.setDisplayName(MessageUtil.color("&b&lFilter: Type"));
        List<String> slore = new ArrayList<>();
        String currentStat = statusFilterIndex == 0 ? "All" : (statusFilterIndex == 1 ? "Normal Closed" : "Fake Reports");
        slore.add(MessageUtil.color("&8┃ &7Current: &f" + currentStat));
        slore.add("");
        slore.add(MessageUtil.color("&6L-Click &7to next"));
        slore.add(MessageUtil.color("&6R-Click &7to previous"));
        sm.setLore(slore);
        statFilter.setItemMeta(sm);
        inventory.setItem(47, statFilter);
        actions.put(47, e -> {
            // Steps through All, Normal Closed and Fake Reports, wrapping at both ends.
            if (e.getClick() == org.bukkit.event.inventory.ClickType.RIGHT) {
                statusFilterIndex--;
                if (statusFilterIndex < 0)
                    statusFilterIndex = 2;
            } else {
                statusFilterIndex++;
                if (statusFilterIndex > 2)
                    statusFilterIndex = 0;
            }
            applyFilters();
            actions.clear();
            open();
        });

        player.openInventory(inventory);
        plugin.getGuiRefreshManager().register(player, this);
    }

    @Override
    public void refresh() {
        // Unlike loadData, a failed refresh is silent and leaves the current view as it is.
        service.getClosedReports(new Callback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> result) {
                allReports = result;
                applyFilters();
                // The repaint runs on the main thread, and actions are cleared so that no handler
                // from the previous layout stays active.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    actions.clear();
                    open();
                });
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        });
    }

    /**
     * Builds a named button with the standard flags and no lore.
     */
    private ItemStack createNav(String name, XMaterial mat) {
        ItemStack item = mat.parseItem();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtil.color(name));
        applyStandardFlags(meta);
        item.setItemMeta(meta);
        return item;
    }
}
