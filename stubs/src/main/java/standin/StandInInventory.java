// Stand-in server program for running PlayerReports without a Minecraft server: inventories and inventory views.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;
    final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    /**
     * The slot keeps the caller's own ItemStack object, so later changes to that object show up in
     * the inventory; a Bukkit server inventory stores a copy instead.
     */
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public List<HumanEntity> getViewers() { return viewers; }
    @Override public InventoryHolder getHolder() { return holder; }

    static final class View implements InventoryView {

        private final StandInInventory top;
        private final StandInInventory bottom;
        private final HumanEntity player;
        private ItemStack cursor;

        View(StandInInventory top, StandInInventory bottom, HumanEntity player) {
            this.top = top;
            this.bottom = bottom;
            this.player = player;
        }

        @Override public StandInInventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return bottom; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public void close() { player.closeInventory(); }
        @Override public ItemStack getCursor() { return cursor; }
        @Override public void setCursor(ItemStack item) { this.cursor = item; }
    }
}
