// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): only the members PlayerReports calls.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {

    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void clear();
    List<HumanEntity> getViewers();
    InventoryHolder getHolder();
}
