// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): events keep one; the stand-in server dispatches by listener type.
package org.bukkit.event;

public class HandlerList {

    public HandlerList() {
    }
}
