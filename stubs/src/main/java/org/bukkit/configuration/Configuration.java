// Stand-in for the Bukkit API (org.bukkit.configuration.Configuration): only the members PlayerReports calls.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);
    Configuration getDefaults();
    ConfigurationOptions options();
}
