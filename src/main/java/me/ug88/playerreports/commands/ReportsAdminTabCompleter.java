/*
 * Supplies tab completions for /reportsadmin, and only to senders holding playerreports.admin. The
 * first argument completes from the management subcommand names. The second completes from reload
 * targets, recent report ids for delete and note, or alert types, each filtered by prefix against
 * the lowercased input. Internal actions and the "comment" alias are never offered, and any
 * further argument gets an empty list.
 */
package me.ug88.playerreports.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.ug88.playerreports.services.ReportService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ReportsAdminTabCompleter implements TabCompleter {

    private final ReportService reportService;

    public ReportsAdminTabCompleter(ReportService reportService) {
        this.reportService = reportService;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("playerreports.admin")) {
            return new ArrayList<>();
        }

        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            subs.add("reload");
            subs.add("delete");
            subs.add("note");
            subs.add("gui");
            subs.add("chat");
            subs.add("togglealert");
            String search = args[0].toLowerCase();
            // The candidates are lowercase, and lowercasing the input makes the match
            // case-insensitive. For example, "RE" gives ["reload"] and an empty argument gives all
            // six names, sorted.
            return subs.stream().filter(s -> s.startsWith(search)).sorted().collect(Collectors.toList());
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equalsIgnoreCase("reload")) {
                List<String> targets = Arrays.asList("all", "config", "messages", "categories", "punishments", "gui");
                String search = args[1].toLowerCase();
                return targets.stream().filter(s -> s.startsWith(search)).sorted().collect(Collectors.toList());
            }
            
            if (sub.equalsIgnoreCase("delete") || sub.equalsIgnoreCase("note")) {
                String search = args[1].toLowerCase();
                // Filter IDs that START with the search string
                return reportService.getRecentIds().stream()
                        .map(String::valueOf)
                        .filter(id -> id.startsWith(search))
                        .collect(Collectors.toList());
            }
            
            if (sub.equalsIgnoreCase("togglealert")) {
                List<String> types = Arrays.asList("normal", "high", "all");
                String search = args[1].toLowerCase();
                return types.stream().filter(s -> s.startsWith(search)).sorted().collect(Collectors.toList());
            }
        }

        return new ArrayList<>();
    }
}
