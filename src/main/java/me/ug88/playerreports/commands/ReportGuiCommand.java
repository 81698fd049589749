package me.ug88.playerreports.commands;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /reportgui: switches the player's own reporting mode between menus and chat.
 */
public class ReportGuiCommand implements CommandExecutor {

    private final PlayerReportsPlugin plugin;

    public ReportGuiCommand(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            MessageUtil.send(sender, "player-only");
            return true;
        }
        Player player = (Player) sender;
        if (!player.hasPermission("playerreports.report")) {
            MessageUtil.send(player, "no-permission");
            return true;
        }

        boolean gui = !plugin.getUserManager().prefersGui(player.getUniqueId());
        plugin.getUserManager().setPreference(player.getUniqueId(), gui);
        MessageUtil.send(player, gui ? "toggle-gui" : "toggle-chat");
        return true;
    }
}
