// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryAction): only what the click event's constructor takes.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY
}
