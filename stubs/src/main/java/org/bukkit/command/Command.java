// Stand-in for the Bukkit API (org.bukkit.command.Command): only the members PlayerReports and the stand-in server call.
package org.bukkit.command;

public abstract class Command {

    private final String name;
    private String permission;
    protected String usageMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public String getName() { return name; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getUsage() { return usageMessage; }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }
}
