package me.ug88.playerreports.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import com.cryptomorin.xseries.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Base of every menu. The menu is the holder of its inventory, so GuiListener can find it from a
 * click and run the handler stored for the clicked slot.
 */
public abstract class BaseGui implements InventoryHolder {

    protected final PlayerReportsPlugin plugin;
    protected final Player player;
    protected Inventory inventory;
    protected final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();

    protected BaseGui(PlayerReportsPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    public abstract void open();

    public void refresh() {
        open();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void handleClick(InventoryClickEvent event) {
        Consumer<InventoryClickEvent> action = actions.get(event.getRawSlot());
        if (action != null) action.accept(event);
    }

    /**
     * A new inventory starts with no click handlers, so none survive from an earlier layout.
     */
    protected void createInventory(String title, int size) {
        actions.clear();
        inventory = Bukkit.createInventory(this, size, MessageUtil.color(title));
    }

    protected ItemStack createItem(ConfigurationSection section) {
        ItemStack item = XMaterial.matchXMaterial(section.getString("material", "STONE"))
                .map(XMaterial::parseItem).orElse(new ItemStack(Material.STONE));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageUtil.color(section.getString("name", " ")));
            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) lore.add(MessageUtil.color(line));
            meta.setLore(lore);
            applyStandardFlags(meta);
            item.setItemMeta(meta);
        }
        return item;
    }

    protected void applyStandardFlags(ItemMeta meta) {
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    }

    /**
     * Smallest multiple of 9 that holds maxSlot and is at least size, at most 54.
     */
    protected int getDynamicSize(int maxSlot, int size) {
        int needed = Math.max(maxSlot + 1, size);
        return Math.min(54, (needed + 8) / 9 * 9);
    }

    /** Border of a 54-slot menu: top and bottom rows and both side columns. */
    protected int[] getBorderSlots() {
        return IntStream.range(0, 54).filter(i -> i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8).toArray();
    }

    /** The 28 slots inside the border of a 54-slot menu, in reading order. */
    protected int[] getInnerSlots() {
        return IntStream.range(0, 54).filter(i -> i >= 9 && i < 45 && i % 9 != 0 && i % 9 != 8).toArray();
    }
}
