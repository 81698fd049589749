/*
 * Builds a chest menu that lists the enabled report categories for one target player and leads
 * into the reason step. open reads gui/report_menu.yml, grows the inventory to fit every
 * configured slot, then lays down the fill item, the back button and one icon per category. Each
 * button's click handler goes into the inherited actions map, keyed by slot. A category click
 * schedules a ReasonMenu that carries the target name, the category and any reported chat message.
 * refresh rebuilds the whole menu on the server thread.
 */
package me.ug88.playerreports.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI menu for selecting a report category.
 * Layout is read from gui/report_menu.yml.
 */
public class CategoryMenu extends BaseGui {

    private final String targetName;
    /**
     * Null for an ordinary player report; when set, the menu is reporting a chat message and shows
     * only chat categories.
     */
    private final String reportedMessage;

    public CategoryMenu(PlayerReportsPlugin plugin, Player player, String targetName) {
        // Delegates with a null message, so every enabled category is shown.
        this(plugin, player, targetName, null);
    }

    public CategoryMenu(PlayerReportsPlugin plugin, Player player, String targetName, String reportedMessage) {
        super(plugin, player);
        this.targetName = targetName;
        this.reportedMessage = reportedMessage;
    }

    @Override
    public void open() {
        // Read title and size from the menu config; grow the size to fit every configured slot
        FileConfiguration c = plugin.getConfigManager().getConfig("gui/report_menu.yml");
        String title = c.getString("title", "Report: {target}").replace("{target}", targetName);
        
        // Starts at the configured size minus one (26 for the default 27), then rises to the
        // highest category or back-button slot. The scan covers every enabled category, including
        // those later skipped for chat reports.
        int maxSlot = c.getInt("size", 27) - 1;
        for (ReportCategory cat : plugin.getCategoryManager().getEnabledCategories().values()) {
            if (cat.getSlot() > maxSlot) maxSlot = cat.getSlot();
        }
        if (c.contains("back-button")) {
            maxSlot = Math.max(maxSlot, c.getInt("back-button.slot", 18));
        }
        // getDynamicSize gets both the highest slot needed and the configured size to choose the
        // final inventory size.
        int size = getDynamicSize(maxSlot, c.getInt("size", 27));

        createInventory(title, size);

        if (c.contains("fill-item")) {
            ItemStack fill = createItem(c.getConfigurationSection("fill-item"));
            // Every slot gets the fill first, so the buttons placed later overwrite it where they
            // land.
            for (int i = 0; i < size; i++) inventory.setItem(i, fill);
        }

        if (c.contains("back-button")) {
            ConfigurationSection s = c.getConfigurationSection("back-button");
            ItemStack item = createItem(s);
            int slot = s.getInt("slot", 18);
            // A slot outside the inventory leaves the back button unplaced and registers no action
            // for it.
            if (slot >= 0 && slot < size) {
                inventory.setItem(slot, item);
                // Closing is deferred to a scheduled task instead of running inside the click
                // handler.
                actions.put(slot, e -> plugin.getServer().getScheduler().runTask(plugin, () -> player.closeInventory()));
            }
        }

        // ── Lay out each enabled category at its configured slot ──
        for (ReportCategory category : plugin.getCategoryManager().getEnabledCategories().values()) {
            // Filter out standard categories from chat reports
            if (reportedMessage != null && !category.isChat()) continue;

            ItemStack item = createCategoryItem(category);
            int slot = category.getSlot();

            // Categories whose slot falls outside the inventory get no icon and no click action.
            if (slot >= 0 && slot < size) {
                inventory.setItem(slot, item);
                // Each lambda captures its own loop category, so every slot opens the reason menu
                // for the right category.
                actions.put(slot, e -> plugin.getServer().getScheduler().runTask(plugin, () -> new ReasonMenu(plugin, player, targetName, category, reportedMessage).open()));
            }
        }

        player.openInventory(inventory);
        // Registered after opening so the refresh manager can call refresh on this instance later.
        plugin.getGuiRefreshManager().register(player, this);
    }

    @Override
    public void refresh() {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Clearing first drops handlers for slots that may be empty after the rebuild.
            actions.clear();
            open();
        });
    }

    private ItemStack createCategoryItem(ReportCategory category) {
        String matName = category.getIconName();
        Optional<XMaterial> xmat = XMaterial.matchXMaterial(matName);
        // An icon name that matches no material falls back to paper.
        ItemStack item = xmat.map(XMaterial::parseItem).orElse(new ItemStack(Material.PAPER));

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageUtil.color("&l" + category.getDisplay()));

            List<String> lore = new ArrayList<>();
            lore.add("");
            // The lore shows how many reasons the category offers, not the reasons themselves.
            lore.add(MessageUtil.color("&8┃ &7Reasons: &f" + category.getReasons().size() + " available"));

            lore.add("");
            lore.add(MessageUtil.color("&e▸ Click to select"));

            meta.setLore(lore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }

        return item;
    }
}
