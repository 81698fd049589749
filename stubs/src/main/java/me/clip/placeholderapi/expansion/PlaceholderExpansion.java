// Stand-in for the PlaceholderAPI plug-in's API (me.clip.placeholderapi.expansion.PlaceholderExpansion): only the members PlayerReports calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }
    /**
     * Gives null directly, whereas PlaceholderAPI's default passes the request on to
     * onPlaceholderRequest.
     */
    public String onRequest(OfflinePlayer player, String params) { return null; }
    public boolean register() { return canRegister() && PlaceholderAPI.registerExpansion(this); }
    public boolean isRegistered() { return PlaceholderAPI.isRegistered(getIdentifier()); }
    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }
}
