/*
 * Shows a paged chest menu of reported players, one head per player with their report count and
 * latest report time, fetched through ReportService with an optional category filter. The
 * constructor and each filter change call loadData, whose callback stores the list and schedules
 * open(). open() rebuilds the inventory from the players, page and categoryFilterIndex fields,
 * then registers the menu with the refresh manager. Clicking a head opens StaffPanel for that
 * player and carries the current filter key and page along. refresh() refetches the list and
 * redraws with the click actions cleared first.
 */
package me.ug88.playerreports.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.objects.ReportedPlayer;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ReportedPlayersMenu extends BaseGui {
    private final ReportService service;
    /**
     * Zero-based page over players; kept across redraws and handed to StaffPanel as its parent
     * page.
     */
    private int page = 0;
    /**
     * Replaced as a whole by each fetch and empty until the first callback arrives, so an open()
     * before then draws only the border and controls.
     */
    private List<ReportedPlayer> players = new ArrayList<>();
    /**
     * -1 means no filter (All); any other value is an index into categoryKeys.
     */
    private int categoryFilterIndex = -1;
    /**
     * Snapshot of the category keys taken once at construction; the filter button steps through
     * them in the map's key order.
     */
    private final List<String> categoryKeys = new ArrayList<>();

    public ReportedPlayersMenu(PlayerReportsPlugin plugin, Player player, ReportService service) {
        this(plugin, player, service, 0);
    }

    public ReportedPlayersMenu(PlayerReportsPlugin plugin, Player player, ReportService service, int page) {
        super(plugin, player);
        this.service = service;
        this.page = page;
        this.categoryKeys.addAll(plugin.getCategoryManager().getCategories().keySet());
        loadData();
    }

    private void loadData() {
        // A null key asks the service for players in every category.
        String filterKey = categoryFilterIndex == -1 ? null : categoryKeys.get(categoryFilterIndex);
        service.getAggregatedReportedPlayers(filterKey, new Callback<>() {
            @Override
            public void onSuccess(List<ReportedPlayer> result) {
                players = result;
                // runTask moves open() onto the server's main thread, because the service decides
                // which thread runs this callback.
                plugin.getServer().getScheduler().runTask(plugin, () -> open());
            }

            @Override
            public void onFailure(Throwable cause) {
                player.sendMessage("§cFailed to load reported players.");
            }
        });
    }

    @Override
    public void open() {
        String title = "&8» &c&lReported Players";
        createInventory(title, 54);

        ItemStack fill = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        ItemMeta fm = fill.getItemMeta();
        fm.setDisplayName(" ");
        applyStandardFlags(fm);
        fill.setItemMeta(fm);

        // The border is filled first so that the navigation and control items placed afterwards
        // overwrite their panes.
        for (int slot : getBorderSlots()) {
            inventory.setItem(slot, fill);
        }

        int[] innerSlots = getInnerSlots();
        int itemsPerPage = innerSlots.length;
        // Each page is a window over the list: with 28 inner slots, page 1 covers indices 28 to
        // 55, and end is capped at the list size.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, players.size());

        for (int i = start; i < end; i++) {
            ReportedPlayer rp = players.get(i);
            int slotIndex = i - start;
            if (slotIndex >= innerSlots.length)
                break;
            int slot = innerSlots[slotIndex];

            ItemStack head = XMaterial.PLAYER_HEAD.parseItem();
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MessageUtil.color("&c&l" + rp.getName()));
                meta.setOwner(rp.getName());

                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(MessageUtil.color("&8┃ &7Reports: &e" + rp.getReportCount()));
                lore.add(MessageUtil.color(
                        "&8┃ &7Latest: &f" + new SimpleDateFormat("MMM dd, HH:mm").format(new Date(rp.getLatestReport()))));
                lore.add("");
                lore.add(MessageUtil.color("&e▸ Click to view reports"));

                meta.setLore(lore);
                applyStandardFlags(meta);
                head.setItemMeta(meta);
            }

            inventory.setItem(slot, head);
            actions.put(slot, e -> {
                // The filter is read at click time rather than when the head was drawn, and page
                // becomes StaffPanel's parentPage so its back button returns to this page.
                String currentKey = categoryFilterIndex == -1 ? null : categoryKeys.get(categoryFilterIndex);
                new StaffPanel(plugin, player, service, rp.getUuid(), false, true, currentKey, 0, page).open();
            });
        }

        if (page > 0) {
            inventory.setItem(48, createNav("&c&l← &7Previous Page", XMaterial.ARROW));
            actions.put(48, e -> {
                page--;
                open();
            });
        }

        // The arrow appears only when items remain after this page: with 28 slots and 30 players,
        // page 0 gets it (30 > 28) but page 1 does not (30 > 56 is false).
        if (players.size() > (page + 1) * itemsPerPage) {
            inventory.setItem(50, createNav("&a&lNext Page &7→", XMaterial.ARROW));
            actions.put(50, e -> {
                page++;
                open();
            });
        }

        ItemStack logItem = XMaterial.BOOK.parseItem();
        ItemMeta lm = logItem.getItemMeta();
        lm.setDisplayName(MessageUtil.color("&6&lView Logs &8(Closed Reports)"));
        applyStandardFlags(lm);
        logItem.setItemMeta(lm);
        inventory.setItem(49, logItem);
        actions.put(49, e -> new LogsMenu(plugin, player, service).open());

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
                    // Right-click steps -1, 0, 1 up to size-1 and wraps back to -1, and left-click
                    // goes the reverse way. With three categories, a left-click on All lands on
                    // index 2; with no categories the index stays at -1.
                    if (e.getClick().isRightClick()) {
                        categoryFilterIndex++;
                        if (categoryFilterIndex >= categoryKeys.size())
                            categoryFilterIndex = -1;
                    } else if (e.getClick().isLeftClick()) {
                        categoryFilterIndex--;
                        if (categoryFilterIndex < -1)
                            categoryFilterIndex = categoryKeys.size() - 1;
                    }
                    // Reloads instead of reopening, because the player list is fetched per filter
                    // key. The new list starts on its first page.
                    page = 0;
                    loadData();
                });

        player.openInventory(inventory);
        // Registration happens on every open, including page turns and refreshes.
        plugin.getGuiRefreshManager().register(player, this);
    }

    private ItemStack createNav(String name, XMaterial mat) {
        ItemStack item = mat.parseItem();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtil.color(name));
        applyStandardFlags(meta);
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void refresh() {
        // Same fetch as loadData, but a failure leaves the menu as it is and sends no message.
        String filterKey = categoryFilterIndex == -1 ? null : categoryKeys.get(categoryFilterIndex);
        service.getAggregatedReportedPlayers(filterKey, new Callback<>() {
            @Override
            public void onSuccess(List<ReportedPlayer> result) {
                players = result;
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // Clearing first drops the handlers of slots whose heads or arrows are gone,
                    // for example when the list shrinks below the next-page threshold.
                    actions.clear();
                    open();
                });
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        });
    }
}
