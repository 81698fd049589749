// Stand-in server program for running PlayerReports without a Minecraft server: a player (online or offline).
package standin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final String prefix;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final StandInInventory own = new StandInInventory(null, 36, "Inventory");
    private final StandInInventory.View defaultView = new StandInInventory.View(
            new StandInInventory(null, 5, "Crafting"), own, this);
    private volatile StandInInventory.View view = defaultView;
    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean allowFlight;
    volatile boolean online;
    volatile boolean playedBefore;
    volatile long lastPlayed;

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.prefix = "[" + name + "]";
    }

    @Override public String getName() { return name; }
    @Override public String toString() { return "StandInPlayer{name=" + name + "}"; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public long getLastPlayed() { return lastPlayed; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.send(prefix, message);
        }
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                if (online) {
                    server.send(prefix, StandInServer.render(components));
                }
            }
        };
    }

    @Override public boolean hasPermission(String node) { return server.hasPermission(name, node); }
    @Override public boolean isOp() { return server.isOp(name); }
    @Override public void setOp(boolean value) { server.setOp(name, value); }
    @Override public Location getLocation() { return location == null ? null : location.clone(); }

    /**
     * No PlayerTeleportEvent is fired and the move always succeeds here, whereas Bukkit fires the
     * event and returns false when a listener cancels it.
     */
    @Override
    public boolean teleport(Location target) {
        location = target.clone();
        String world = target.getWorld() == null ? "null" : target.getWorld().getName();
        server.print(prefix + " teleported to " + world + " " + target.getX() + " " + target.getY() + " " + target.getZ());
        return true;
    }

    @Override public GameMode getGameMode() { return gameMode; }

    /**
     * No PlayerGameModeChangeEvent is fired and a null mode is stored as is, unlike Bukkit, which
     * fires the event and rejects null.
     */
    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        server.print(prefix + " game mode " + mode);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print(prefix + " sound " + sound + " " + volume + " " + pitch);
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
    }

    @Override public boolean getAllowFlight() { return allowFlight; }
    @Override
    @Deprecated public void hidePlayer(Player player) { hidden.add(player.getUniqueId()); }
    /**
     * One set serves all plug-ins, so a single showPlayer from any plug-in shows the player again;
     * Bukkit tracks each hiding plug-in and shows only once all have called showPlayer. Bukkit
     * also ignores a player hiding itself, which this allows.
     */
    @Override public void hidePlayer(Plugin plugin, Player player) { hidden.add(player.getUniqueId()); }
    @Override
    @Deprecated public void showPlayer(Player player) { hidden.remove(player.getUniqueId()); }
    @Override public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    @Override public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public void chat(String msg) { server.chat(this, msg); }
    boolean menuOpen() { return view != defaultView; }
    @Override public InventoryView getOpenInventory() { return view; }

    /**
     * No InventoryOpenEvent is fired, so listeners can't stop the opening and the new view is
     * always returned; Bukkit fires the event and returns null when it is cancelled.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (view != defaultView) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            view.getTopInventory().viewers.remove(this);
        }
        StandInInventory top = (StandInInventory) inventory;
        view = new StandInInventory.View(top, own, this);
        top.viewers.add(this);
        server.print(prefix + " menu \"" + ChatColor.stripColor(top.title) + "\" (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) {
                continue;
            }
            String itemName = meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : null;
            if (itemName != null && itemName.isBlank()) {
                continue;
            }
            StringBuilder line = new StringBuilder(prefix + "   " + slot + ": " + item.getType());
            if (itemName != null) {
                line.append(" \"").append(itemName).append('"');
            }
            if (meta.hasLore()) {
                meta.getLore().forEach(lore -> line.append(" | ").append(ChatColor.stripColor(lore)));
            }
            server.print(line.toString());
        }
        return view;
    }

    @Override
    public void closeInventory() {
        StandInInventory.View closing = view;
        if (closing == defaultView) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        closing.getTopInventory().viewers.remove(this);
        if (view == closing) {
            view = defaultView;
        }
        server.print(prefix + " menu closed");
    }
}
