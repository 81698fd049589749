/*
 * Handles the /reports command for players only. With no arguments it opens a menu chosen by
 * permission. Otherwise the first argument picks a subcommand, tried in a fixed order:
 * back-teleport, logs menu, fake-reports menu, alert toggles, GUI preference toggle, then help.
 * Any remaining word is treated as a player name and opens that player's staff panel. Alert and
 * GUI preferences are read and written through the plugin's user manager, keyed by the sender's
 * UUID, and help lines are sent as hoverable, clickable chat components.
 */
package me.ug88.playerreports.commands;

import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.gui.FakeReportsMenu;
import me.ug88.playerreports.gui.LogsMenu;
import me.ug88.playerreports.gui.ReportedPlayersMenu;
import me.ug88.playerreports.gui.StaffPanel;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.MessageUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportsCommand implements CommandExecutor {
    private final PlayerReportsPlugin plugin;
    private final ReportService service;

    public ReportsCommand(PlayerReportsPlugin plugin, ReportService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away here, so everything below can cast the sender
        // to Player.
        if (!(sender instanceof Player)) {
            MessageUtil.send(sender, "player-only");
            return true;
        }
        Player player = (Player) sender;

        if (args.length == 0) {
            // Staff permission is tested first, so a player holding both permissions always gets
            // the reported-players menu rather than the panel below.
            if (player.hasPermission("playerreports.staff")) {
                new ReportedPlayersMenu(plugin, player, service).open();
            } else if (player.hasPermission("playerreports.report")) {
                // Opens the staff panel aimed at the sender's own UUID.
                new StaffPanel(plugin, player, service, player.getUniqueId(), true, false).open();
            } else {
                MessageUtil.send(player, "no-permission");
            }
            return true;
        }

        // Every form with arguments but the gui toggle needs staff permission, and this check comes
        // before any other subcommand is matched.
        if (!player.hasPermission("playerreports.staff") && !args[0].equalsIgnoreCase("!gui")
                && !args[0].equalsIgnoreCase("gui")) {
            MessageUtil.send(player, "no-permission");
            return true;
        }

        // Lowercased once here, so later matches and the player-name lookup all see the lowercase
        // form.
        String sub = args[0].toLowerCase();

        if (sub.equalsIgnoreCase("!back")) {
            plugin.getTeleportManager().returnBack(player);
            return true;
        }

        if (sub.equalsIgnoreCase("!logs") || sub.equalsIgnoreCase("!history")) {
            new LogsMenu(plugin, player, service).open();
            return true;
        }

        if (sub.equalsIgnoreCase("!fake") || sub.equalsIgnoreCase("!fakes")) {
            new FakeReportsMenu(plugin, player, service).open();
            return true;
        }

        if (sub.equalsIgnoreCase("!alerts") || sub.equalsIgnoreCase("!toggle") || sub.equalsIgnoreCase("toggle")
                || sub.equalsIgnoreCase("alerts")) {
            if (!player.hasPermission("playerreports.notify")) {
                MessageUtil.send(player, "no-permission");
                return true;
            }

            // A missing second argument, or any word other than normal or high, falls through to
            // the toggle-all branch; for example "/reports !toggle foo" toggles all alerts.
            String type = args.length > 1 ? args[1].toLowerCase() : "all";

            // Each single-type branch flips only its own flag and reports the new value, which is
            // the negation of the value read just before.
            if (type.equals("normal")) {
                boolean current = plugin.getUserManager().isNormalAlertsEnabled(player.getUniqueId());
                plugin.getUserManager().setNormalAlertsEnabled(player.getUniqueId(), !current);
                player.sendMessage(MessageUtil
                        .color("&8[&c&lReports&8] &7Normal alerts are now " + (!current ? "&aENABLED" : "&cDISABLED")));
            } else if (type.equals("high")) {
                boolean current = plugin.getUserManager().isHighAlertsEnabled(player.getUniqueId());
                plugin.getUserManager().setHighAlertsEnabled(player.getUniqueId(), !current);
                player.sendMessage(MessageUtil.color(
                        "&8[&c&lReports&8] &7High-priority alerts are now " + (!current ? "&aENABLED" : "&cDISABLED")));
            } else {
                // Toggle ALL. If current state (any) is enabled -> disable all. Else enable all.
                boolean currentN = plugin.getUserManager().isNormalAlertsEnabled(player.getUniqueId());
                boolean currentH = plugin.getUserManager().isHighAlertsEnabled(player.getUniqueId());
                boolean newState = !(currentN || currentH); // If either is on, turn both off. If both off, turn both on.

                plugin.getUserManager().setNormalAlertsEnabled(player.getUniqueId(), newState);
                plugin.getUserManager().setHighAlertsEnabled(player.getUniqueId(), newState);

                player.sendMessage(MessageUtil.color(
                        "&8[&c&lReports&8] &7All alerts are now " + (newState ? "&aENABLED" : "&cDISABLED")));
            }
            return true;
        }

        // Checked after the staff gate lets "gui" through, so this is where non-staff users are
        // held to the report permission.
        if (sub.equalsIgnoreCase("!gui") || sub.equalsIgnoreCase("gui")) {
            if (!player.hasPermission("playerreports.report")) {
                MessageUtil.send(player, "no-permission");
                return true;
            }
            // The stored preference is flipped; true means GUI and sends the toggle-gui message,
            // false sends toggle-chat.
            boolean current = plugin.getUserManager().prefersGui(player.getUniqueId());
            boolean newState = !current;
            plugin.getUserManager().setPreference(player.getUniqueId(), newState);
            if (newState)
                MessageUtil.send(player, "toggle-gui");
            else
                MessageUtil.send(player, "toggle-chat");
            return true;
        }

        // Any "!" word not matched above, plus "help" and "?", shows help. Because those words are
        // tested first, a player literally named toggle, alerts, gui or help is matched as that
        // subcommand, never looked up.
        if (sub.startsWith("!") || sub.equals("help") || sub.equals("?")) {
            sendHelp(player);
            return true;
        }

        // Resolve the name off the main thread, then open the panel back on it
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            UUID targetUuid = Bukkit.getOfflinePlayer(sub).getUniqueId();
            // Opening an inventory is Bukkit API work that belongs on the main thread, so the UUID
            // is handed back through a synchronous task.
            plugin.getServer().getScheduler().runTask(plugin,
                    () -> new StaffPanel(plugin, player, service, targetUuid, false, false).open());
        });

        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage(MessageUtil.color("&8&m----------------------------------------"));
        player.sendMessage(MessageUtil.color("&c&lReports Help: &7(Click to use)"));
        player.sendMessage("");
        // The trailing space in the suggested text leaves the cursor ready for a player name; the
        // toggle line does the same for its type argument.
        sendClickable(player, " &8» &e/reports <player>", "&7View specific player history", "/reports ", true);
        sendClickable(player, " &8» &e/reports !back", "&7Return to previous location", "/reports !back", true);
        sendClickable(player, " &8» &e/reports !logs", "&7View closed reports history", "/reports !logs", true);
        sendClickable(player, " &8» &e/reports !fakes", "&7View fake report logs", "/reports !fakes", true);
        sendClickable(player, " &8» &e/reports !toggle", "&7Toggle your alert settings", "/reports !toggle ", true);
        sendClickable(player, " &8» &e/reports !gui", "&7Toggle GUI vs Chat reporting", "/reports !gui", true);
        player.sendMessage("");
        player.sendMessage(MessageUtil.color("&8&m----------------------------------------"));
    }

    /**
     * Builds one chat line whose hover shows the description plus a "Click to suggest" or "Click
     * to run" hint. With suggest true, clicking places the action text in the chat box; with
     * false, clicking runs it at once. Every call in sendHelp passes true.
     */
    private void sendClickable(Player player, String commandText, String hoverText, String action, boolean suggest) {
        TextComponent msg = new TextComponent(MessageUtil.color(commandText));
        msg.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(
                        MessageUtil.color(hoverText + "\n&e&nClick to " + (suggest ? "suggest" : "run"))).create()));
        if (suggest) {
            msg.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, action));
        } else {
            msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, action));
        }
        player.spigot().sendMessage(msg);
    }
}
