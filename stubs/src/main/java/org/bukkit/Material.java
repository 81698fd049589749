// Stand-in for the Bukkit API (org.bukkit.Material): the materials PlayerReports, its configs and the stand-in server name, and what XSeries reads.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public enum Material {
    AIR, STONE, PAPER, BOOK, WRITABLE_BOOK(1), WRITTEN_BOOK(16), ARROW, BARRIER, HOPPER,
    COMPARATOR, RED_DYE, LIME_DYE, YELLOW_DYE, PLAYER_HEAD, BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, DIAMOND_SWORD(1), IRON_SWORD(1), ENDER_PEARL(16),
    OAK_SIGN(16), NAME_TAG, TNT, LEATHER_BOOTS(1),
    REDSTONE, SPYGLASS(1);

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final int maxStack;

    Material() { this(64); }
    Material(int maxStack) { this.maxStack = maxStack; }
    public int getMaxStackSize() { return maxStack; }
    public static Material getMaterial(String name) { return BY_NAME.get(name); }
}
