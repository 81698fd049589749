// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions): only the members PlayerReports calls.
package org.bukkit.configuration;

public class ConfigurationOptions {

    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) {
    }

    public boolean copyDefaults() { return copyDefaults; }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
