// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): only the members PlayerReports and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {

    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    void close();
    ItemStack getCursor();
    void setCursor(ItemStack item);
}
