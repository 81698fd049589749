// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): only the members PlayerReports calls.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {

    @Deprecated boolean setOwner(String owner);
    @Override SkullMeta clone();
}
