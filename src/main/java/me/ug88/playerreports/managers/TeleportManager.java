/*
 * Moves staff to a reported player and later brings them back. teleportToTarget records the staff
 * member's location and game mode, switches them to spectator or to a configured fallback mode,
 * teleports them and sends a clickable /reports !back hint. returnBack restores the saved state
 * from the two maps and shows the staff member to everyone again.
 */
package me.ug88.playerreports.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TeleportManager {

    private final PlayerReportsPlugin plugin;
    private final Map<UUID, Location> previousLocations = new HashMap<>();
    private final Map<UUID, GameMode> previousGamemodes = new HashMap<>();

    public TeleportManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void teleportToTarget(Player staff, String targetName) {
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            MessageUtil.send(staff, "player-not-found", "player", targetName);
            return;
        }

        // Save location
        if (!previousLocations.containsKey(staff.getUniqueId())) {
            // Only the first teleport before a return is saved, so moving between several targets
            // still returns staff to where they started.
            previousLocations.put(staff.getUniqueId(), staff.getLocation());
            previousGamemodes.put(staff.getUniqueId(), staff.getGameMode());
        }

        // Any value other than SPECTATOR, in any letter case, uses the fallback settings below.
        String mode = plugin.getConfig().getString("teleport.mode", "SPECTATOR");
        
        if (mode.equalsIgnoreCase("SPECTATOR")) {
            staff.setGameMode(GameMode.SPECTATOR);
        } else {
            boolean invisible = plugin.getConfig().getBoolean("teleport.fallback.invisible", true);
            boolean flight = plugin.getConfig().getBoolean("teleport.fallback.flight", true);
            // The configured name goes to GameMode.valueOf as written, so it has to match a
            // constant name exactly, such as CREATIVE.
            GameMode gm = GameMode.valueOf(plugin.getConfig().getString("teleport.fallback.gamemode", "CREATIVE"));
            
            staff.setGameMode(gm);
            if (flight) staff.setAllowFlight(true);
            if (invisible) {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Hides the staff member from each player online at this moment.
                    p.hidePlayer(staff);
                }
            }
        }

        staff.teleport(target.getLocation());
        MessageUtil.send(staff, "staff.teleporting", "target", target.getName());
        
        TextComponent msg = new TextComponent(MessageUtil.color("&8[&cReports&8] &7Use "));
        TextComponent command = new TextComponent(MessageUtil.color("&e/reports !back"));
        command.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(MessageUtil.color("&7Click to paste command")).create()));
        // SUGGEST_COMMAND only fills the chat box, so the player still has to send it.
        command.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/reports !back"));
        msg.addExtra(command);
        msg.addExtra(new TextComponent(MessageUtil.color(" &7to return to your previous location.")));
        staff.spigot().sendMessage(msg);
    }

    public void returnBack(Player staff) {
        UUID uuid = staff.getUniqueId();
        // A location exists only if teleportToTarget has run since the last return.
        if (!previousLocations.containsKey(uuid)) {
            staff.sendMessage(MessageUtil.color("&8[&cReports&8] &cNo saved location to return to."));
            return;
        }

        Location loc = previousLocations.remove(uuid);
        // Both entries are removed, so the next teleport saves a fresh location.
        GameMode gm = previousGamemodes.remove(uuid);

        staff.teleport(loc);
        if (gm != null) staff.setGameMode(gm);
        
        // Show player again (safety check, even if they didn't hide)
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Runs whichever mode was used, which also covers the fallback path that hid the staff
            // member.
            p.showPlayer(staff);
        }

        MessageUtil.send(staff, "staff.returned");
    }
}
