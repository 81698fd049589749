/*
 * Shows a paged, read-only log of reports that were marked fake, in a 54-slot menu. The
 * constructor asks the report service for the list, and the callback opens the menu on the server
 * thread once the data arrives. open paints border glass, places one barrier item per report on
 * the current page and adds previous, next and back buttons. Paging rebuilds from the already
 * loaded list. refresh fetches the list again before rebuilding.
 */
package me.ug88.playerreports.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI showing a paginated list of fake (invalid) reports.
 */
public class FakeReportsMenu extends BaseGui {

    private final ReportService service;
    /**
     * Zero-based page index, also passed on to the detail view.
     */
    private int page = 0;
    /**
     * Empty until the service callback supplies the fetched list.
     */
    private List<Report> reports = new ArrayList<>();

    public FakeReportsMenu(PlayerReportsPlugin plugin, Player player, ReportService service) {
        this(plugin, player, service, 0);
    }

    public FakeReportsMenu(PlayerReportsPlugin plugin, Player player, ReportService service, int page) {
        super(plugin, player);
        this.service = service;
        this.page = page;
        // Constructing the menu is enough to show it, because the load callback calls open.
        loadData();
    }

    private void loadData() {
        service.getFakeReports(new Callback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> result) {
                reports = result;
                // Opening is scheduled onto the server thread instead of running inside the
                // callback.
                plugin.getServer().getScheduler().runTask(plugin, () -> open());
            }

            @Override
            public void onFailure(Throwable cause) {
                // On failure the player only gets a message and no menu opens.
                player.sendMessage("§cFailed to load fake reports.");
            }
        });
    }

    @Override
    public void open() {
        createInventory("&8» &c&lFake Report Logs", 54);
        ItemStack fill = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        ItemMeta fm = fill.getItemMeta();
        fm.setDisplayName(" ");
        fill.setItemMeta(fm);

        for (int slot : getBorderSlots()) inventory.setItem(slot, fill);

        int[] innerSlots = getInnerSlots();
        int itemsPerPage = innerSlots.length;
        // With 7 inner slots, page 2 starts at index 14 and ends before 21, or earlier if the list
        // is shorter.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, reports.size());

        // Formats with the JVM's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");

        for (int i = start; i < end; i++) {
            Report r = reports.get(i);
            int slotIndex = i - start;
            if (slotIndex >= innerSlots.length) break;
            int slot = innerSlots[slotIndex];

            ItemStack item = XMaterial.BARRIER.parseItem();
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(MessageUtil.color("&c&lFake Report #" + r.getId() + " &8- &f" + r.getReporterName()));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageUtil.color("&8┃ &7Reporter: &b" + r.getReporterName()));
            lore.add(MessageUtil.color("&8┃ &7Targeted: &c" + r.getReportedName()));
            
            String categoryDisplay = r.getCategoryKey();
            // Falls back to the raw category key when no category with that key is found.
            ReportCategory cat = plugin.getCategoryManager().getCategory(r.getCategoryKey());
            if (cat != null) categoryDisplay = MessageUtil.color(cat.getDisplay());
            
            lore.add(MessageUtil.color("&8┃ &7Category: &e" + categoryDisplay));
            lore.add(MessageUtil.color("&8┃ &7Reason: &f" + r.getReason()));
            lore.add("");
            lore.add(MessageUtil.color("&8┃ &7Status: &c&lFAKE REPORT"));

            // The handler line is added only when a claimer name is present and non-empty.
            if (r.getClaimedByName() != null && !r.getClaimedByName().isEmpty()) {
                lore.add(MessageUtil.color("&8┃ &7Handled by: &e" + r.getClaimedByName()));
            }
            
            lore.add("");
            // createdAt is treated as epoch milliseconds.
            lore.add(MessageUtil.color("&8┃ &7Timestamp: &f" + sdf.format(new Date(r.getCreatedAt()))));
            lore.add("");
            lore.add(MessageUtil.color("&e▸ Click to view details"));

            meta.setLore(lore);
            item.setItemMeta(meta);
            inventory.setItem(slot, item);

            // The current page goes to the detail view along with the report and the service.
            actions.put(slot, e -> new ReportDetail(plugin, player, r, service, null, false, false, null, page, 0, false, true).open());
        }

        if (page > 0) {
            inventory.setItem(48, createNav("&c&l← &7Previous Page", XMaterial.ARROW));
            // Paging reuses the loaded list without fetching again, and clears the actions so the
            // new page's slots get fresh handlers.
            actions.put(48, e -> { page--; actions.clear(); open(); });
        }
        // A next button appears only when reports exist past this page; with 30 reports and 28 per
        // page it shows on page 0 (30 > 28) but not on page 1 (30 > 56 is false).
        if (reports.size() > (page + 1) * itemsPerPage) {
            inventory.setItem(50, createNav("&a&lNext Page &7→", XMaterial.ARROW));
            actions.put(50, e -> { page++; actions.clear(); open(); });
        }
        inventory.setItem(49, createNav("&7&l← &cBack", XMaterial.BARRIER));
        // Back leads to the logs menu, whatever page is showing.
        actions.put(49, e -> new LogsMenu(plugin, player, service).open());

        player.openInventory(inventory);
        plugin.getGuiRefreshManager().register(player, this);
    }

    @Override
    public void refresh() {
        service.getFakeReports(new Callback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> result) {
                reports = result;
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    actions.clear();
                    open();
                });
            }
            @Override
            public void onFailure(Throwable cause) {}
        });
    }

    private ItemStack createNav(String name, XMaterial mat) {
        ItemStack item = mat.parseItem();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtil.color(name));
        item.setItemMeta(meta);
        return item;
    }

}
