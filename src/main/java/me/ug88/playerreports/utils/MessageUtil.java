package me.ug88.playerreports.utils;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Reads messages from messages.yml and turns & colour codes into colours.
 */
public class MessageUtil {

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * A key missing from messages.yml gives the key itself, so the gap is visible in game.
     */
    public static String get(String key) {
        String message = PlayerReportsPlugin.getInstance().getConfigManager().getConfig("messages.yml").getString(key);
        return color(message != null ? message : key);
    }

    /**
     * Replacements come in pairs: name, value. Each {name} in the message becomes its value.
     */
    public static void send(CommandSender sender, String key, String... replacements) {
        String message = get(key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        sender.sendMessage(message);
    }
}
