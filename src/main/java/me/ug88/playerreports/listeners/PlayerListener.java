package me.ug88.playerreports.listeners;

import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final PlayerReportsPlugin plugin;

    public PlayerListener(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getUserManager().loadUserData(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getUserManager().unload(uuid);
        plugin.getGuiRefreshManager().unregister(uuid);
    }
}
