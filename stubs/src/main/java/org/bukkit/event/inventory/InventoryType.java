// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): only what the click event's constructor takes.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING;

    public enum SlotType {
        CONTAINER, QUICKBAR, OUTSIDE
    }
}
