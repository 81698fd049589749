// Stand-in for the Bukkit API (org.bukkit.Material): the materials PlayerReports and its configs name, and what XSeries reads.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR, STONE, GRASS_BLOCK, DIRT, PAPER, BOOK, WRITABLE_BOOK(1), WRITTEN_BOOK(16), ARROW, BARRIER, HOPPER,
    COMPARATOR, RED_DYE, LIME_DYE, YELLOW_DYE, PLAYER_HEAD, SKELETON_SKULL, BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    WHITE_STAINED_GLASS_PANE, DIAMOND_SWORD(1), IRON_SWORD(1), IRON_AXE(1), BOW(1), FEATHER, ENDER_PEARL(16),
    COMPASS, CLOCK, OAK_SIGN(16), NAME_TAG, TNT, LAVA_BUCKET(1), IRON_BARS, ANVIL, LEATHER_BOOTS(1), GOLDEN_APPLE,
    EMERALD, REDSTONE, BELL, SPYGLASS(1), OAK_DOOR, LEAD, CHEST, EXPERIENCE_BOTTLE, ELYTRA(1), FIREWORK_ROCKET,
    SUGAR, COBWEB, IRON_PICKAXE(1), DIAMOND_PICKAXE(1), SHIELD(1), TOTEM_OF_UNDYING(1), POTION(1), WOODEN_AXE(1),
    STRING, BONE, ROTTEN_FLESH, SPIDER_EYE, BLAZE_ROD, OBSIDIAN, BEACON, NETHER_STAR, GOLD_INGOT, IRON_INGOT,
    DIAMOND, SLIME_BALL, MAGMA_CREAM, GLASS, BEDROCK, TRIPWIRE_HOOK, LEVER, REPEATER, OBSERVER, SPECTRAL_ARROW;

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

    public static Material matchMaterial(String name) {
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
