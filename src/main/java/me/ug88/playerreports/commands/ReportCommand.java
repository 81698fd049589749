/*
 * Handles the report command for players. It resolves and validates the target and enforces a
 * per-target cooldown. It then either opens a category menu (inventory GUI or clickable chat text,
 * by the player's preference) or parses category, reason and evidence from the arguments and hands
 * them to ReportService.createReport. Clickable chat buttons build follow-up report commands, so
 * one report can pass through onCommand several times, and only the final pass that reaches
 * createReport records a cooldown timestamp.
 */
package me.ug88.playerreports.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand implements CommandExecutor {

    private final PlayerReportsPlugin plugin;
    /**
     * Maps reporter UUID to lowercased target name to the millisecond time of the last submitted
     * report. It is held only in memory by this executor, so it starts empty whenever onEnable
     * creates a new one.
     */
    private final Map<UUID, HashMap<String, Long>> cooldowns = new HashMap<>();

    public ReportCommand(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused because everything below needs a Player for menus,
        // cooldown keys and the reporter passed to createReport.
        if (!(sender instanceof Player)) {
            MessageUtil.send(sender, "player-only");
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("playerreports.report")) {
            MessageUtil.send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            MessageUtil.send(player, "usage", "usage", "/report <player> [category:reason] [evidence]");
            return true;
        }

        String targetName = args[0];

        // Online/offline target check
        Player target = Bukkit.getPlayer(targetName);
        // Bukkit.getPlayer can match a partial name, so an online hit replaces the typed name with
        // the exact one used for all later checks and keys.
        if (target != null) {
            targetName = target.getName(); // Normalize name
        } else {
            // Offline targets are checked only when reporting.requireOnlineTarget is on (default
            // true) and the sender lacks playerreports.admin. Otherwise the typed name passes
            // through unverified and unnormalized.
            if (plugin.getConfig().getBoolean("reporting.requireOnlineTarget", true)
                    && !player.hasPermission("playerreports.admin")) {

                // Check if they exist offline and played recently
                org.bukkit.OfflinePlayer off = Bukkit.getOfflinePlayer(targetName);
                if (!off.hasPlayedBefore()) {
                    MessageUtil.send(player, "player-not-found", "player", targetName);
                    return true;
                }

                // Check time since last seen
                long lastPlayed = off.getLastPlayed();
                // Example: a target last played 90 seconds ago gives diff 90000, above 60000, so
                // the report is refused; 30 seconds ago gives 30000 and is accepted.
                long diff = System.currentTimeMillis() - lastPlayed;
                // Only accept targets seen within the last minute
                if (diff > 60 * 1000L) {
                    MessageUtil.send(player, "player-not-found", "player", targetName);
                    return true;
                }

                targetName = off.getName();
            }
        }

        // Runs after normalization and ignores case, so with allowSelfReport off (the default)
        // typing one's own name in different case is still caught.
        if (!plugin.getConfig().getBoolean("reporting.allowSelfReport", false)
                && targetName.equalsIgnoreCase(player.getName())) {
            MessageUtil.send(player, "self-report");
            return true;
        }

        // Cooldown
        Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        // The cooldown is per reporter and per lowercased target, so reporting a different player
        // is not blocked. A target never reported yet reads 0 and always passes.
        long lastReport = playerCooldowns.getOrDefault(targetName.toLowerCase(), 0L);
        int cooldownSecs = plugin.getConfig().getInt("reporting.cooldownSeconds", 60);
        if (System.currentTimeMillis() - lastReport < cooldownSecs * 1000L) {
            // Example: with cooldownSeconds 60 and a last report 45.6 s ago, (60000 - 45600) /
            // 1000 gives 14 after integer division, so the shown time rounds down.
            long remaining = (lastReport + cooldownSecs * 1000L - System.currentTimeMillis()) / 1000L;
            MessageUtil.send(player, "cooldown", "time", String.valueOf(remaining));
            return true;
        }

        // This preference picks between the inventory menu and the clickable chat menu in both
        // menu branches below.
        boolean useGui = plugin.getUserManager().prefersGui(player.getUniqueId());

        // 1 Args: Show category list if GUI, or clickable chat menu if Text
        if (args.length == 1) {
            // Only a menu is shown on this path before returning, so no cooldown is recorded and
            // no report is created.
            if (useGui) {
                new me.ug88.playerreports.gui.CategoryMenu(plugin, player, targetName).open();
            } else {
                // Simple Chat GUI
                net.md_5.bungee.api.chat.TextComponent msg = new net.md_5.bungee.api.chat.TextComponent(
                        MessageUtil.color("&8&l» &6Select a category to report &e" + targetName + "&6:"));
                player.spigot().sendMessage(msg);

                net.md_5.bungee.api.chat.TextComponent catList = new net.md_5.bungee.api.chat.TextComponent("    ");
                boolean first = true;

                for (String catKey : plugin.getCategoryManager().getEnabledCategories().keySet()) {
                    if (!first)
                        catList.addExtra(MessageUtil.color(" &8| "));

                    me.ug88.playerreports.objects.ReportCategory cat = plugin.getCategoryManager()
                            .getCategory(catKey);
                    net.md_5.bungee.api.chat.TextComponent catBtn = new net.md_5.bungee.api.chat.TextComponent(
                            MessageUtil.color("&e" + cat.getDisplay()));
                    catBtn.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                            net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                            new net.md_5.bungee.api.chat.ComponentBuilder(
                                    MessageUtil.color("&7Click to report for &f" + cat.getDisplay())).create()));
                    // SUGGEST_COMMAND only fills the chat box with /report, the target and the
                    // category key, leaving the player to add a reason and send it.
                    catBtn.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                            net.md_5.bungee.api.chat.ClickEvent.Action.SUGGEST_COMMAND,
                            "/report " + targetName + " " + catKey));

                    catList.addExtra(catBtn);
                    first = false;
                }
                player.spigot().sendMessage(catList);
                MessageUtil.send(player, "usage", "usage", "/report " + targetName + " <category:reason> [evidence]");
            }
            return true;
        }

        // Chat Report (/report <player> chat <message>)
        if (args.length >= 3 && args[1].equalsIgnoreCase("chat")) {
            // Entered for /report <target> chat followed by at least one word; arguments from
            // index 2 on are joined with single spaces as the quoted message.
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i < args.length; i++)
                sb.append(args[i]).append(" ");
            String reportedMessage = sb.toString().trim();

            if (useGui) {
                new me.ug88.playerreports.gui.CategoryMenu(plugin, player, targetName, reportedMessage).open();
            } else {
                // Text Menu for Chat Reports
                net.md_5.bungee.api.chat.TextComponent msg = new net.md_5.bungee.api.chat.TextComponent(
                        MessageUtil.color("&8&l» &6Select a category to report for:"));
                player.spigot().sendMessage(msg);

                net.md_5.bungee.api.chat.TextComponent catList = new net.md_5.bungee.api.chat.TextComponent("    ");
                boolean first = true;

                for (String catKey : plugin.getCategoryManager().getEnabledCategories().keySet()) {
                    me.ug88.playerreports.objects.ReportCategory cat = plugin.getCategoryManager()
                            .getCategory(catKey);
                    // Unlike the one-argument menu, categories not marked as chat are left out
                    // here.
                    if (!cat.isChat())
                        continue; // Show chat categories only

                    if (!first)
                        catList.addExtra(MessageUtil.color(" &8| "));

                    net.md_5.bungee.api.chat.TextComponent catBtn = new net.md_5.bungee.api.chat.TextComponent(
                            MessageUtil.color("&e" + cat.getDisplay()));
                    catBtn.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                            net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                            new net.md_5.bungee.api.chat.ComponentBuilder(
                                    MessageUtil.color("&7Click to report for &f" + cat.getDisplay())).create()));
                    // RUN_COMMAND re-runs this command as /report <target> <key> Chat: <message>.
                    // That pass has no colon in the category argument, so the legacy branch joins
                    // Chat: and the message into the reason, and the Chat: prefix check near the
                    // end recovers the message.
                    catBtn.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                            net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND,
                            "/report " + targetName + " " + catKey + " Chat: " + reportedMessage));

                    catList.addExtra(catBtn);
                    first = false;
                }
                player.spigot().sendMessage(catList);

                net.md_5.bungee.api.chat.TextComponent suggest = new net.md_5.bungee.api.chat.TextComponent(
                        MessageUtil.color("\n&7&o(( Or click here to manually type a reason ))"));
                suggest.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                        net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                        new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Click to suggest command"))
                                .create()));
                // SUGGEST_COMMAND leaves the literal <category> placeholder in the chat box for
                // the player to replace.
                suggest.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                        net.md_5.bungee.api.chat.ClickEvent.Action.SUGGEST_COMMAND,
                        "/report " + targetName + " <category> "));
                player.spigot().sendMessage(suggest);
            }
            return true;
        }

        // 2. Parse Arguments
        String rawArg = args[1];
        String categoryKey;
        String reason;

        // Strict Mode: category:reason
        if (rawArg.contains(":")) {
            // Splitting at the first colon keeps later colons in the reason: spam:see:here gives
            // category spam and reason see:here. In this mode, arguments after index 1 never add
            // to the reason.
            String[] split = rawArg.split(":", 2);
            categoryKey = split[0];
            reason = split[1];
            if (reason.isEmpty())
                reason = "No reason provided";
        } else {
            // Legacy Mode: /report <player> <category> <reason...>
            categoryKey = rawArg;
            reason = "No reason provided";

            // Try to grab reason from remaining args
            if (args.length > 2) {
                // Example: /report <target> spam says rude things link:x gives reason says rude
                // things, because joining stops at the first evidence: or link: tag, ignoring
                // case.
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    // Stop if we hit evidence args
                    if (args[i].toLowerCase().startsWith("evidence:") || args[i].toLowerCase().startsWith("link:"))
                        break;
                    sb.append(args[i]).append(" ");
                }
                String extraReason = sb.toString().trim();
                if (!extraReason.isEmpty())
                    reason = extraReason;
            }
        }

        // Stays null unless an argument from index 2 on supplies evidence.
        String evidence = null;

        // Parse Evidence Args (tagged evidence can be anywhere after the category)
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            if (arg.toLowerCase().startsWith("evidence:") || arg.toLowerCase().startsWith("link:")) {
                evidence = arg.substring(arg.indexOf(":") + 1);
                break;
            }

            // Check if it's the last arg and looks like a link
            if (i == args.length - 1 && (arg.startsWith("http") || (arg.contains(".") && !arg.endsWith(".")))) {
                // Untagged fallback for the final argument only: it counts when it starts with
                // http or contains a dot not at its end. So see example.com as the last two words
                // yields evidence example.com, which in legacy mode also stays in the reason.
                evidence = arg;
            }
        }

        // The timestamp is written only here, after all parsing and just before creation, so the
        // menu paths above never start a cooldown.
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>()).put(targetName.toLowerCase(),
                System.currentTimeMillis());

        String reportedMessage = null;
        // Strips the six-character Chat: prefix, so a reason Chat: hello there yields
        // reportedMessage hello there, while the reason itself keeps the prefix.
        if (reason.startsWith("Chat: ")) {
            reportedMessage = reason.substring(6);
        }

        // The category key goes to createReport exactly as typed; no category lookup happens in
        // this method.
        plugin.getReportService().createReport(player, targetName, categoryKey, reason, reportedMessage, evidence);

        return true;
    }
}
