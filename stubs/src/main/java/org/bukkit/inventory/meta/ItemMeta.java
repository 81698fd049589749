// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): only the members PlayerReports calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    void addItemFlags(ItemFlag... itemFlags);
    ItemMeta clone();
}
