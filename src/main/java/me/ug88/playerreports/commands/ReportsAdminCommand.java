/*
 * Handles the /reportsadmin command. With no arguments, "help" or "?", it prints a help list,
 * which is clickable for players. The "internal" branch runs report-option, teleport, view and
 * evidence-cancel actions under their own permissions and fails silently. Every other subcommand
 * first needs playerreports.admin, then toggles config flags, reloads config files, deletes
 * reports, sets notes or toggles the sender's alert preferences. Report reads and deletes go
 * through ReportService callbacks, and the view action queues its GUI and chat output with the
 * Bukkit scheduler's runTask. Every path returns true, so Bukkit never prints the command's usage
 * text.
 */
package me.ug88.playerreports.commands;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.gui.ReportDetail;
import me.ug88.playerreports.objects.Report;
import me.ug88.playerreports.services.ReportService;
import me.ug88.playerreports.utils.Callback;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportsAdminCommand implements CommandExecutor {

    /**
     * Gives access to the config and to the managers used by the reload, toggle, teleport and
     * evidence paths.
     */
    private final PlayerReportsPlugin plugin;
    /**
     * Used for every report lookup, delete and update; the tab completer gets its own reference.
     */
    private final ReportService service;

    public ReportsAdminCommand(PlayerReportsPlugin plugin, ReportService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This check runs before args[0] is read anywhere else, so an empty args array never
        // reaches the subcommand code. Help needs the admin permission even though the internal
        // actions below do not.
        if (args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equals("?")) {
            if (!sender.hasPermission("playerreports.admin")) {
                MessageUtil.send(sender, "no-permission");
                return true;
            }
            sendHelp(sender);
            return true;
        }

        String sub = args[0].toLowerCase();

        // --- INTERNAL SUBCOMMANDS ---
        if (sub.equalsIgnoreCase("internal")) {
            // A bare "internal" with no action returns without any message.
            if (args.length < 2) return true;
            String action = args[1].toLowerCase();

            // The action needs a target name plus at least one message word. Words from index 3 on
            // are joined with single spaces and trimmed, so
            // ["internal","showoptions","Steve","hello","world"] gives target "Steve" and message
            // "hello world". An offline target or a console sender produces no output at all.
            if (action.equalsIgnoreCase("showoptions") && args.length >= 4) {
                if (!sender.hasPermission("playerreports.report")) {
                    MessageUtil.send(sender, "no-permission");
                    return true;
                }
                String targetName = args[2];
                StringBuilder sb = new StringBuilder();
                for (int i = 3; i < args.length; i++) sb.append(args[i]).append(" ");
                String message = sb.toString().trim();
                Player target = org.bukkit.Bukkit.getPlayer(targetName);
                if (target != null && sender instanceof Player) {
                    me.ug88.playerreports.listeners.ChatListener.showReportOptions((Player) sender, target, message);
                }
            } else if (action.equalsIgnoreCase("tp") && args.length >= 3) {
                // The target name goes to the teleport manager as typed. A console sender passes
                // the permission check but nothing happens.
                if (!sender.hasPermission("playerreports.tp")) {
                    MessageUtil.send(sender, "no-permission");
                    return true;
                }
                String targetName = args[2];
                if (sender instanceof Player) {
                    plugin.getTeleportManager().teleportToTarget((Player) sender, targetName);
                }
            } else if (action.equalsIgnoreCase("view") && args.length >= 3) {
                // Unlike the management commands, this action stays silent on a missing
                // permission, a console sender, a non-numeric id, a null report or a failed
                // lookup.
                if (!sender.hasPermission("playerreports.staff")) return true;
                if (!(sender instanceof Player)) return true;
                try {
                    long id = Long.parseLong(args[2]);
                    service.getReport(id, new Callback<>() {
                        @Override
                        public void onSuccess(Report r) {
                            // A null report means no report with that id was found, so nothing is
                            // shown.
                            if (r == null) return;
                            Player staff = (Player) sender;
                            // runTask queues the inventory GUI and the chat lines for the server's
                            // main thread, which Bukkit needs for inventory and player calls
                            // whichever thread invoked the callback.
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                new ReportDetail(plugin, staff, r, service).open();
                                staff.sendMessage(" ");
                                staff.sendMessage(MessageUtil.color("&8&l» &6&lReport Details &e#" + r.getId()));
                                staff.sendMessage(MessageUtil.color("&7 Target: &f" + r.getReportedName()));
                                staff.sendMessage(MessageUtil.color("&7 Category: &e" + r.getCategoryKey()));
                                if (r.getReportedMessage() != null)
                                    staff.sendMessage(MessageUtil.color("&7 Reported Chat: &f\"" + r.getReportedMessage() + "\""));
                                
                                if (r.getEvidence() != null) {
                                    String url = r.getEvidence();
                                    if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    net.md_5.bungee.api.chat.TextComponent evidenceMsg = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color("&7 Evidence: &b&n" + r.getEvidence()));
                                    evidenceMsg.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.OPEN_URL, url));
                                    evidenceMsg.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color("&7Click to open in browser")).create()));
                                    staff.spigot().sendMessage(evidenceMsg);
                                }
                                
                                staff.sendMessage(" ");
                            });
                        }
                        @Override
                        public void onFailure(Throwable t) {}
                    });
                } catch (NumberFormatException ignored) {}
            } else if (action.equalsIgnoreCase("evidencecancel")) {
                // This action checks only that the sender is a player; it checks no permission.
                if (!(sender instanceof Player)) return true;
                plugin.getEvidenceManager().cancelEvidence((Player) sender);
            }
            // Unknown internal actions, and known ones with too few arguments, end here without a
            // reply.
            return true;
        }

        // --- MANAGEMENT COMMANDS ---
        if (!sender.hasPermission("playerreports.admin")) {
            MessageUtil.send(sender, "no-permission");
            return true;
        }

        if (sub.equalsIgnoreCase("chat")) {
            // A missing key counts as enabled (default true), so the first toggle writes false.
            // saveConfig writes the flipped value to disk so it survives a restart.
            boolean current = plugin.getConfig().getBoolean("chat-report.enabled", true);
            plugin.getConfig().set("chat-report.enabled", !current);
            plugin.saveConfig();
            sender.sendMessage(MessageUtil.color("&8[&c&lReportsAdmin&8] &7Chat reporting is now " + (!current ? "&aENABLED" : "&cDISABLED")));
            return true;
        }

        if (sub.equalsIgnoreCase("reload")) {
            // A bare "reload" means "all". Categories and actions are rebuilt only after reloadAll
            // has reloaded the files, and the GUI refresh is notified last so open views pick up
            // the new data.
            if (args.length == 1 || args[1].equalsIgnoreCase("all")) {
                plugin.getConfigManager().reloadAll();
                plugin.getCategoryManager().loadCategories();
                plugin.getActionManager().loadActions();
                plugin.getGuiRefreshManager().notifyChange();
                MessageUtil.send(sender, "staff.reload");
                sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7Reloaded: &fconfig, messages, categories, punishments, gui"));
            } else {
                String target = args[1].toLowerCase();
                switch (target) {
                    case "config" -> {
                        // Unlike the other targets, this one goes through the plugin's own
                        // reloadConfig rather than the config manager, and it does not notify the
                        // GUI refresh manager.
                        plugin.reloadConfig();
                        sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &aconfig.yml &7reloaded."));
                    }
                    case "messages" -> {
                        plugin.getConfigManager().reloadConfig("messages.yml");
                        sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &amessages.yml &7reloaded."));
                    }
                    case "categories" -> {
                        plugin.getConfigManager().reloadConfig("categories.yml");
                        plugin.getCategoryManager().loadCategories();
                        plugin.getGuiRefreshManager().notifyChange();
                        sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &acategories.yml &7reloaded."));
                    }
                    case "punishments" -> {
                        plugin.getConfigManager().reloadConfig("punishments.yml");
                        plugin.getActionManager().loadActions();
                        plugin.getGuiRefreshManager().notifyChange();
                        sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &apunishments.yml &7reloaded."));
                    }
                    case "gui" -> {
                        plugin.getConfigManager().reloadGuiConfigs();
                        plugin.getGuiRefreshManager().notifyChange();
                        sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &aAll GUI configs &7reloaded."));
                    }
                    // Unknown reload targets are echoed back in lowercase because the switch works
                    // on the lowercased argument.
                    default -> sender.sendMessage(MessageUtil.color("&8[&c&lReports&8] &cUnknown reload target: &e" + target));
                }
            }
            return true;
        }

        if (sub.equalsIgnoreCase("delete")) {
            // Deleting needs both playerreports.admin and playerreports.admin.delete.
            if (!sender.hasPermission("playerreports.admin.delete")) {
                MessageUtil.send(sender, "no-permission");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MessageUtil.color("&cUsage: /reportsadmin delete <id>"));
                return true;
            }
            try {
                long id = Long.parseLong(args[1]);
                // Success and failure are reported from the service callback, not here. Only a
                // malformed id is answered before the service is called.
                service.deleteReport(id, new Callback<>() {
                    @Override public void onSuccess(Void result) {
                        sender.sendMessage(MessageUtil.color("&8[&c&lReportsAdmin&8] &7Report &f#" + id + " &7deleted."));
                    }
                    @Override public void onFailure(Throwable t) {
                        sender.sendMessage(MessageUtil.color("&cError: " + t.getMessage()));
                    }
                });
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtil.color("&cInvalid report ID."));
            }
            return true;
        }

        // "comment" is an alias that the tab completer does not offer.
        if (sub.equalsIgnoreCase("note") || sub.equalsIgnoreCase("comment")) {
            if (!sender.hasPermission("playerreports.admin.note")) {
                MessageUtil.send(sender, "no-permission");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MessageUtil.color("&cUsage: /reportsadmin note <id> <text...>"));
                return true;
            }
            try {
                // The id is parsed before the words are joined, so "note abc hi" fails as an
                // invalid id. Words from index 2 on are joined with single spaces, so "note 12
                // spam in chat" sets "spam in chat" on report 12.
                long id = Long.parseLong(args[1]);
                StringBuilder noteBuilder = new StringBuilder();
                for (int i = 2; i < args.length; i++) noteBuilder.append(args[i]).append(" ");
                String note = noteBuilder.toString().trim();
                service.getReport(id, new Callback<>() {
                    @Override public void onSuccess(Report r) {
                        if (r == null) {
                            sender.sendMessage(MessageUtil.color("&cReport not found."));
                            return;
                        }
                        r.setNotes(note);
                        // The result of updateReport is not waited for; the confirmation is sent
                        // as soon as the call returns.
                        service.updateReport(r);
                        sender.sendMessage(MessageUtil.color("&8[&c&lReportsAdmin&8] &7Note added to &f#" + id + "&7."));
                    }
                    @Override public void onFailure(Throwable t) {
                        sender.sendMessage(MessageUtil.color("&cError: " + t.getMessage()));
                    }
                });
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtil.color("&cInvalid report ID."));
            }
            return true;
        }

        if (sub.equalsIgnoreCase("gui")) {
            // Uses the same toggle pattern as "chat": a missing key reads as true and the flipped
            // value is saved to disk.
            boolean current = plugin.getConfig().getBoolean("reporting.use-gui", true);
            plugin.getConfig().set("reporting.use-gui", !current);
            plugin.saveConfig();
            sender.sendMessage(MessageUtil.color("&8[&c&lReportsAdmin&8] &7Global GUI reporting is now " + (!current ? "&aENABLED" : "&cDISABLED")));
            return true;
        }

        if (sub.equalsIgnoreCase("togglealert")) {
            // The player check runs before the permission check, so the console always gets the
            // player-only message.
            if (!(sender instanceof Player)) {
                MessageUtil.send(sender, "player-only");
                return true;
            }
            if (!sender.hasPermission("playerreports.notify")) {
                MessageUtil.send(sender, "no-permission");
                return true;
            }
            Player player = (Player) sender;
            // Leaving out the type is treated as "all".
            String type = args.length > 1 ? args[1].toLowerCase() : "all";
            if (type.equals("normal")) {
                boolean current = plugin.getUserManager().isNormalAlertsEnabled(player.getUniqueId());
                plugin.getUserManager().setNormalAlertsEnabled(player.getUniqueId(), !current);
                player.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7Normal alerts are now " + (!current ? "&aENABLED" : "&cDISABLED")));
            } else if (type.equals("high")) {
                boolean current = plugin.getUserManager().isHighAlertsEnabled(player.getUniqueId());
                plugin.getUserManager().setHighAlertsEnabled(player.getUniqueId(), !current);
                player.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7High-priority alerts are now " + (!current ? "&aENABLED" : "&cDISABLED")));
            } else if (type.equals("all")) {
                boolean currentN = plugin.getUserManager().isNormalAlertsEnabled(player.getUniqueId());
                boolean currentH = plugin.getUserManager().isHighAlertsEnabled(player.getUniqueId());
                // Enable all only when both are currently off; otherwise disable all
                boolean newState = !currentN && !currentH;
                
                // For example, normal on and high off gives newState false, so both turn off;
                // running "all" again then turns both on.
                plugin.getUserManager().setNormalAlertsEnabled(player.getUniqueId(), newState);
                plugin.getUserManager().setHighAlertsEnabled(player.getUniqueId(), newState);
                
                player.sendMessage(MessageUtil.color("&8[&c&lReports&8] &7All alerts are now " + (newState ? "&aENABLED" : "&cDISABLED")));
            } else {
                // Any type other than normal, high or all gets only this usage line and changes
                // nothing.
                player.sendMessage(MessageUtil.color("&cUsage: /reportsadmin togglealert <normal|high|all>"));
            }
            return true;
        }
        // Unknown management subcommands end here with no reply.
        return true;
    }

    /**
     * Players get hover-and-click lines and other senders get plain text. Every clickable entry
     * passes suggest=true, so clicking fills the chat box instead of running the command. Entries
     * that take arguments end with a space so the player can type the id or type straight away.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(MessageUtil.color("&8&m----------------------------------------"));
        sender.sendMessage(MessageUtil.color("&c&lReports Admin Help: &7(Click to use)"));
        sender.sendMessage("");
        if (sender instanceof Player) {
            Player p = (Player) sender;
            sendClickable(p, " &8» &e/reportsadmin reload", "&7Reload all configurations", "/reportsadmin reload ", true);
            sendClickable(p, " &8» &e/reportsadmin delete", "&7Permanently delete a report", "/reportsadmin delete ", true);
            sendClickable(p, " &8» &e/reportsadmin note", "&7Add a staff note to a report", "/reportsadmin note ", true);
            sendClickable(p, " &8» &e/reportsadmin gui", "&7Toggle global GUI mode", "/reportsadmin gui", true);
            sendClickable(p, " &8» &e/reportsadmin chat", "&7Toggle global chat reporting", "/reportsadmin chat", true);
            sendClickable(p, " &8» &e/reportsadmin togglealert", "&7Toggle personal notifications", "/reportsadmin togglealert ", true);
        } else {
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin reload &7- Reload systems"));
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin delete <id> &7- Delete report"));
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin note <id> <text> &7- Add note"));
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin gui &7- Toggle GUI"));
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin chat &7- Toggle Chat"));
            sender.sendMessage(MessageUtil.color(" &8» &e/reportsadmin togglealert <normal|high|all> &7- Toggle alerts"));
        }
        sender.sendMessage("");
        sender.sendMessage(MessageUtil.color("&8&m----------------------------------------"));
    }

    /**
     * Builds one chat component whose hover shows hoverText plus a "Click to suggest" or "Click to
     * run" line. MessageUtil.color runs on the joined hover string, so the color codes in the
     * appended suffix are translated too. suggest picks SUGGEST_COMMAND, which fills the chat box,
     * over RUN_COMMAND.
     */
    private void sendClickable(Player player, String commandText, String hoverText, String action, boolean suggest) {
        net.md_5.bungee.api.chat.TextComponent msg = new net.md_5.bungee.api.chat.TextComponent(MessageUtil.color(commandText));
        msg.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, 
            new net.md_5.bungee.api.chat.ComponentBuilder(MessageUtil.color(hoverText + "\n&e&nClick to " + (suggest ? "suggest" : "run"))).create()));
        if (suggest) msg.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.SUGGEST_COMMAND, action));
        else msg.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, action));
        player.spigot().sendMessage(msg);
    }
}
