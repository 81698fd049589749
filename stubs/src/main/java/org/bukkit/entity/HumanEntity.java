// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): only the members PlayerReports calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity, CommandSender {

    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    InventoryView getOpenInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
}
