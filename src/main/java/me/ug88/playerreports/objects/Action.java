/*
 * Holds one configured action: its key, display text, icon name, slot, the value saying who it
 * runs as, the required permission, a list of commands, and an optional broadcast with its
 * message. All fields are final and have getters only.
 */
package me.ug88.playerreports.objects;

import java.util.List;

public class Action {
    private final String key;
    private final String display;
    private final String icon;
    private final int slot;
    private final String runAs;
    private final String permission;
    private final List<String> commands;
    private final boolean broadcast;
    private final String broadcastMessage;

    public Action(String key, String display, String icon, int slot, String runAs, String permission,
            List<String> commands, boolean broadcast, String broadcastMessage) {
        this.key = key;
        this.display = display;
        this.icon = icon;
        this.slot = slot;
        this.runAs = runAs;
        this.permission = permission;
        // The list is stored as passed rather than copied, so later changes made through the
        // caller's reference show up in getCommands.
        this.commands = commands;
        this.broadcast = broadcast;
        this.broadcastMessage = broadcastMessage;
    }

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    public String getIcon() {
        return icon;
    }

    public int getSlot() {
        return slot;
    }

    public String getRunAs() {
        return runAs;
    }

    public String getPermission() {
        return permission;
    }

    public List<String> getCommands() {
        return commands;
    }

    /**
     * When this is false, the broadcast message is still kept and returned by getBroadcastMessage.
     */
    public boolean shouldBroadcast() {
        return broadcast;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }
}
