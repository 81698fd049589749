// Stand-in for the Bukkit API (org.bukkit.plugin.IllegalPluginAccessException): thrown when a disabled plug-in schedules a task.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String msg) { super(msg); }
}
