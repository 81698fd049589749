/*
 * Shows the last step before a report is submitted: a menu built from gui/confirm_menu.yml with
 * optional fill, confirm, evidence and cancel buttons. A button appears only when its section
 * exists. Confirm closes the inventory and passes the stored target, category key, reason,
 * reported message and evidence to the report service. The evidence button passes the same data to
 * the evidence manager so evidence can be collected. Every item is built by createConfirmItem,
 * which fills the {target}, {category}, {reason} and {evidence} placeholders from this menu's
 * fields.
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
 * GUI confirmation menu before submitting a report.
 * Supports optional evidence and an evidence collection button.
 */
public class ConfirmMenu extends BaseGui {

    private final String targetName;
    private final ReportCategory category;
    private final String reason;
    private final String reportedMessage;
    /**
     * Not final; null means no evidence has been attached, and the lore then shows a red "None".
     */
    private String evidence;

    public ConfirmMenu(PlayerReportsPlugin plugin, Player player, String targetName, ReportCategory category, String reason) {
        // The shorter constructors chain here with null for the reported message and the evidence.
        this(plugin, player, targetName, category, reason, null, null);
    }

    public ConfirmMenu(PlayerReportsPlugin plugin, Player player, String targetName, ReportCategory category, String reason, String reportedMessage) {
        this(plugin, player, targetName, category, reason, reportedMessage, null);
    }

    public ConfirmMenu(PlayerReportsPlugin plugin, Player player, String targetName, ReportCategory category, String reason, String reportedMessage, String evidence) {
        super(plugin, player);
        this.targetName = targetName;
        this.category = category;
        this.reason = reason;
        this.reportedMessage = reportedMessage;
        this.evidence = evidence;
    }

    @Override
    public void open() {
        FileConfiguration c = plugin.getConfigManager().getConfig("gui/confirm_menu.yml");
        String title = c.getString("title", "Confirm Report");
        // The configured size is used as given and is not widened to fit button slots, unlike the
        // category menu.
        int size = c.getInt("size", 27);

        createInventory(title, size);

        // Place fill item in all slots (it acts as the background)
        if (c.contains("fill-item")) {
            // The fill also goes through placeholder replacement, so its name and lore may use the
            // same placeholders.
            ItemStack fill = createConfirmItem(c.getConfigurationSection("fill-item"));
            for (int i = 0; i < size; i++) inventory.setItem(i, fill);
        }

        // Confirm button from config
        if (c.contains("confirm-button")) {
            ConfigurationSection btn = c.getConfigurationSection("confirm-button");
            ItemStack item = createConfirmItem(btn);
            // Bukkit returns 0 when "slot" is missing, so a button without a slot lands in the
            // first slot. If two buttons share a slot, the later one wins both the item and the
            // action.
            int slot = btn.getInt("slot");
            inventory.setItem(slot, item);
            actions.put(slot, e -> {
                // Runs directly in the click handler, closing first and then creating the report
                // with whatever evidence this menu holds.
                player.closeInventory();
                plugin.getReportService().createReport(player, targetName, category.getKey(), reason, reportedMessage, evidence);
            });
        }

        // Evidence button (optional)
        if (c.contains("evidence-button")) {
            ConfigurationSection btn = c.getConfigurationSection("evidence-button");
            ItemStack item = createConfirmItem(btn);
            int slot = btn.getInt("slot");
            inventory.setItem(slot, item);
            actions.put(slot, e -> {
                player.closeInventory();
                // The current evidence is handed over so collection can build on what is already
                // attached.
                plugin.getEvidenceManager().startEvidenceCollection(player, targetName, category, reason, reportedMessage, evidence);
            });
        }

        // Cancel button from config
        if (c.contains("cancel-button")) {
            ConfigurationSection btn = c.getConfigurationSection("cancel-button");
            ItemStack item = createConfirmItem(btn);
            int slot = btn.getInt("slot");
            inventory.setItem(slot, item);
            actions.put(slot, e -> { player.closeInventory(); player.sendMessage(MessageUtil.color("&cCancelled.")); });
        }

        player.openInventory(inventory);
        plugin.getGuiRefreshManager().register(player, this);
    }

    @Override
    public void refresh() {
        // Rebuilds on the server thread; clearing the actions first keeps no handler from the
        // previous layout.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            actions.clear();
            open();
        });
    }

    /**
     * Helper to create an item from a ConfigurationSection with placeholder replacement.
     */
    private ItemStack createConfirmItem(ConfigurationSection section) {
        String matName = section.getString("material", "STONE");
        Optional<XMaterial> xmat = XMaterial.matchXMaterial(matName);
        // A material name that does not match falls back to stone.
        ItemStack item = xmat.map(XMaterial::parseItem).orElse(new ItemStack(Material.STONE));

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = section.getString("name", " ");
            // Colors are translated before the target name is inserted, so color codes inside the
            // name are left as typed.
            meta.setDisplayName(MessageUtil.color(name).replace("{target}", targetName));

            String displayEvidence = (evidence != null) ? evidence : MessageUtil.color("&cNone");
            // Strings over 30 characters are cut to 27 plus "...", so a 40-character evidence text
            // displays as exactly 30 characters.
            if (displayEvidence.length() > 30) {
                displayEvidence = displayEvidence.substring(0, 27) + "...";
            }

            // A missing lore key gives an empty list, leaving the item with no lore lines.
            List<String> lore = section.getStringList("lore");
            List<String> coloredLore = new ArrayList<>();
            for (String l : lore) {
                coloredLore.add(MessageUtil.color(l)
                        .replace("{target}", targetName)
                        .replace("{category}", category.getDisplay())
                        .replace("{reason}", reason)
                        .replace("{evidence}", displayEvidence));
            }
            meta.setLore(coloredLore);

            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }

        return item;
    }

}
