package me.ug88.playerreports.commands;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /reportgui: switches the player's own reporting mode between menus and chat, as
 * /reports !gui does.
 */
public class ReportGuiCommand implements CommandExecutor {

    private final PlayerReportsPlugin plugin;

    public ReportGuiCommand(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return plugin.getCommand("reports").getExecutor().onCommand(sender, command, label, new String[] {"!gui"});
    }
}
