// Stand-in for the Bukkit API (org.bukkit.event.EventPriority).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
