// Stand-in for the Bukkit API (org.bukkit.Sound): only the constants PlayerReports names.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_BELL, UI_BUTTON_CLICK,
    ENTITY_VILLAGER_NO
}
