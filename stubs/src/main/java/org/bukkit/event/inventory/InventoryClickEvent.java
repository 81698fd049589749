// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): only the members PlayerReports and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final int rawSlot;
    private final int whichSlot;
    private final Inventory clickedInventory;
    private boolean cancelled;

    /**
     * The action argument is dropped, and the slot type matters only for OUTSIDE; Bukkit keeps
     * both for getAction and getSlotType.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click,
            InventoryAction action) {
        super(view);
        this.click = click;
        this.rawSlot = slot;
        int topSize = view.getTopInventory().getSize();
        if (type == InventoryType.SlotType.OUTSIDE || slot < 0) {
            clickedInventory = null;
            whichSlot = slot;
        } else if (slot < topSize) {
            clickedInventory = view.getTopInventory();
            whichSlot = slot;
        } else {
            clickedInventory = view.getBottomInventory();
            whichSlot = slot - topSize < 27 ? slot - topSize + 9 : slot - topSize - 27;
        }
    }

    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return whichSlot; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return clickedInventory == null ? null : clickedInventory.getItem(whichSlot); }
    public ItemStack getCursor() { return getView().getCursor(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
