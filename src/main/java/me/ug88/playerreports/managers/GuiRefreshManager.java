/*
 * Tracks the one GUI each player has open, keyed by UUID, so that a data change can redraw all of
 * them. Callers register when a GUI opens and unregister when it closes. notifyChange then
 * refreshes each registered GUI on the main server thread and drops entries whose player is
 * offline or whose refresh throws.
 */
package me.ug88.playerreports.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.gui.BaseGui;

import org.bukkit.entity.Player;

public class GuiRefreshManager {

    private final PlayerReportsPlugin plugin;
    // Track open GUIs so we can refresh them when data changes
    private final Map<UUID, BaseGui> openGuis = new ConcurrentHashMap<>();

    public GuiRefreshManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Player player, BaseGui gui) {
        // Registering again for the same player replaces the earlier GUI.
        openGuis.put(player.getUniqueId(), gui);
    }

    public void unregister(Player player) {
        openGuis.remove(player.getUniqueId());
    }

    public void unregister(UUID uuid) {
        openGuis.remove(uuid);
    }

    public boolean hasOpenGui(UUID uuid) {
        return openGuis.containsKey(uuid);
    }

    /**
     * Notify all open GUI instances that data has changed.
     */
    public void notifyChange() {
        // With nothing registered, no task is scheduled at all.
        if (openGuis.isEmpty()) return;
        // The refresh runs in a main-thread task on a later tick; the concurrent map allows
        // entries to be removed while this loop iterates over it.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            for (Map.Entry<UUID, BaseGui> entry : openGuis.entrySet()) {
                Player player = plugin.getServer().getPlayer(entry.getKey());
                if (player != null && player.isOnline()) {
                    BaseGui gui = entry.getValue();
                    try {
                        gui.refresh();
                    } catch (Exception e) {
                        // GUI might be expired/closed
                        openGuis.remove(entry.getKey());
                    }
                } else {
                    // Offline players are pruned here, so a missed unregister is cleaned up on the
                    // next change.
                    openGuis.remove(entry.getKey());
                }
            }
        });
    }

    public void clear() {
        openGuis.clear();
    }
}
