/*
 * Offers a clickable list of a category's reasons for a given target, then hands the chosen reason
 * to ConfirmMenu. open() reads the title, start slot, size, fill item and optional back button
 * from gui/reason_menu.yml. It sizes the inventory to fit the reasons and the back button, then
 * paints the fill, one paper item per reason and the back button, binding a click action to each.
 * The target name, category and optional reported message are passed on unchanged to ConfirmMenu
 * or back to CategoryMenu.
 */
package me.ug88.playerreports.gui;

import java.util.ArrayList;
import java.util.List;

import me.ug88.playerreports.PlayerReportsPlugin;
import com.cryptomorin.xseries.XMaterial;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ReasonMenu extends BaseGui {

    private final String targetName;
    private final ReportCategory category;
    /**
     * Null when the short constructor is used; it is only passed on to the next menu.
     */
    private final String reportedMessage;

    public ReasonMenu(PlayerReportsPlugin plugin, Player player, String targetName, ReportCategory category) {
        this(plugin, player, targetName, category, null);
    }

    public ReasonMenu(PlayerReportsPlugin plugin, Player player, String targetName, ReportCategory category, String reportedMessage) {
        super(plugin, player);
        this.targetName = targetName;
        this.category = category;
        this.reportedMessage = reportedMessage;
    }

    @Override
    public void open() {
        FileConfiguration config = plugin.getConfigManager().getConfig("gui/reason_menu.yml");
        // {category} and {target} are filled in, and the default title is used when the key is
        // absent.
        String title = config.getString("title", "Reason: {category}")
                .replace("{category}", category.getDisplay())
                .replace("{target}", targetName);

        int startSlot = config.getInt("reasons-start-slot", 10);
        // The highest slot in use decides the size. With start 10 and 5 reasons the last reason
        // sits at slot 14, and a back button at 18 raises this to 18.
        int maxSlot = startSlot + category.getReasons().size() - 1;
        if (config.contains("back-button")) {
            maxSlot = Math.max(maxSlot, config.getInt("back-button.slot", 18));
        }
        int size = getDynamicSize(maxSlot, config.getInt("size", 27));
        createInventory(title, size);

        // The fill goes in first so that the reason items and the back button placed later
        // overwrite it.
        if (config.contains("fill-item")) {
            ItemStack fill = createItem(config.getConfigurationSection("fill-item"));
            for (int i = 0; i < size; i++) {
                inventory.setItem(i, fill);
            }
        }

        List<String> reasons = category.getReasons();
        for (int i = 0; i < reasons.size(); i++) {
            int slot = startSlot + i;
            // Reasons that would land past the last slot are dropped rather than wrapped.
            if (slot >= size) break;

            String reason = reasons.get(i);
            ItemStack item = createReasonItem(reason);
            inventory.setItem(slot, item);

            actions.put(slot, event -> {
                // Each action captures its own reason. The inventory is closed first, and the
                // confirm menu opens in a later scheduler task.
                player.closeInventory();
                plugin.getServer().getScheduler().runTask(plugin, () -> new ConfirmMenu(plugin, player, targetName, category, reason, reportedMessage).open());
            });
        }

        if (config.contains("back-button")) {
            ConfigurationSection s = config.getConfigurationSection("back-button");
            ItemStack item = createItem(s);
            // The slot default of 18 matches the one used for sizing, so the button always falls
            // inside the inventory.
            int slot = s.getInt("slot", 18);
            inventory.setItem(slot, item);
            actions.put(slot, event ->
                    plugin.getServer().getScheduler().runTask(plugin, () -> new CategoryMenu(plugin, player, targetName, reportedMessage).open())
            );
        }

        player.openInventory(inventory);
        plugin.getGuiRefreshManager().register(player, this);
    }

    @Override
    public void refresh() {
        // A refresh just repaints from config and the category; nothing is fetched, and actions
        // are cleared first.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            actions.clear();
            open();
        });
    }

    private ItemStack createReasonItem(String reason) {
        ItemStack item = XMaterial.PAPER.parseItem();
        ItemMeta meta = item.getItemMeta();
        // If no meta is available the item is returned as plain paper, without name or lore.
        if (meta != null) {
            meta.setDisplayName(MessageUtil.color("&e&l" + reason));
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageUtil.color("&e▸ Click to select"));
            meta.setLore(lore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }
        return item;
    }
}
