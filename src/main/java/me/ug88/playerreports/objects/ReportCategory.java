/*
 * Holds one report category: its key, display name, icon name, slot, list of reasons, and enabled
 * and chat flags. Only the enabled flag can change after construction, through setEnabled, because
 * no other field has a setter.
 */
package me.ug88.playerreports.objects;

import java.util.List;

public class ReportCategory {
    private String key;
    private String display;
    private String iconName;
    private int slot;
    private List<String> reasons;
    private boolean enabled;
    private boolean isChat;

    public ReportCategory(String key, String display, String iconName, int slot, List<String> reasons, boolean enabled,
            boolean isChat) {
        this.key = key;
        this.display = display;
        this.iconName = iconName;
        this.slot = slot;
        // The reasons list is stored as passed rather than copied.
        this.reasons = reasons;
        this.enabled = enabled;
        this.isChat = isChat;
    }

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    public String getIconName() {
        return iconName;
    }

    public int getSlot() {
        return slot;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChat() {
        return isChat;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
