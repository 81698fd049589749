/*
 * Supplies tab completions for /reports. For the first argument it gathers subcommand words and
 * online player names allowed by the sender's permissions, keeps those starting with the typed
 * text ignoring case, and sorts them. For the second argument after an alert-toggle word it offers
 * the alert types.
 */
package me.ug88.playerreports.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ReportsTabCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            String search = args[0].toLowerCase();

            // Staff-only words mirror the subcommands the command gates behind staff permission.
            if (sender.hasPermission("playerreports.staff")) {
                subs.add("!back");
                subs.add("!logs");
                subs.add("!history");
                subs.add("!fake");
                subs.add("!fakes");
                subs.add("!alerts");
                subs.add("!toggle");
                subs.add("toggle");
                subs.add("alerts");
            }
            if (sender.hasPermission("playerreports.report")) {
                subs.add("!gui");
                subs.add("gui");
            }
            // Online names are offered only to staff, since looking up a player needs staff
            // permission.
            if (sender.hasPermission("playerreports.staff")) {
                Bukkit.getOnlinePlayers().forEach(p -> subs.add(p.getName()));
            }

            // Candidates are lowercased only for the match, so names keep their case; sorted()
            // uses String order, so uppercase letters sort before lowercase.
            return subs.stream()
                    .filter(s -> s.toLowerCase().startsWith(search))
                    .sorted()
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("!toggle") || sub.equals("toggle") || sub.equals("!alerts") || sub.equals("alerts")) {
                return Arrays.asList("normal", "high", "all").stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // An empty list, not null, so Bukkit offers nothing rather than falling back to its
        // default player-name completion.
        return new ArrayList<>();
    }
}
