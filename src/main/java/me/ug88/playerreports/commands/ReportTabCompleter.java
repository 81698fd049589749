/*
 * Suggests completions for the report command one argument at a time. It offers Bukkit's player
 * names for the target and, for the second argument, category keys with a colon and then that
 * category's reasons. For the third argument it offers the two evidence tags.
 */
package me.ug88.playerreports.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ReportTabCompleter implements TabCompleter {

    private final PlayerReportsPlugin plugin;

    public ReportTabCompleter(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Returning null lets Bukkit complete player names
            return null;
        }

        if (args.length == 2) {
            String input = args[1];
            List<String> suggestions = new ArrayList<>();

            // Suggesting key: steers players to the category:reason form that ReportCommand parses
            // first. This uses getCategories, while the command's chat menus use
            // getEnabledCategories.
            if (!input.contains(":")) {
                // Currently typing category, suggest categories with colon
                for (String catKey : plugin.getCategoryManager().getCategories().keySet()) {
                    if (catKey.toLowerCase().startsWith(input.toLowerCase())) {
                        suggestions.add(catKey + ":");
                    }
                }
            } else {
                // Typing reason for category
                String[] split = input.split(":", 2);
                String catKey = split[0];
                String reasonPart = split.length > 1 ? split[1] : "";

                me.ug88.playerreports.objects.ReportCategory cat = plugin.getCategoryManager().getCategory(catKey);
                if (cat != null) {
                    for (String reason : cat.getReasons()) {
                        if (reason.toLowerCase().startsWith(reasonPart.toLowerCase())) {
                            suggestions.add(catKey + ":" + reason);
                        }
                    }
                }
            }
            // Sorting ignores case, so the order shown does not follow the map's iteration order.
            suggestions.sort(String.CASE_INSENSITIVE_ORDER);
            return suggestions;
        }

        if (args.length == 3) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("evidence:");
            suggestions.add("link:");

            String input = args[2].toLowerCase();
            return suggestions.stream()
                    .filter(s -> s.startsWith(input))
                    .collect(java.util.stream.Collectors.toList());
        }

        // An empty list, unlike the null returned for the first argument, stops Bukkit from
        // falling back to player names beyond the third argument.
        return Collections.emptyList();
    }
}
