package me.ug88.playerreports.api;

import me.ug88.playerreports.PlayerReportsPlugin;

/**
 * Base class of extension jars. The jar's extension.yml names the subclass (main) and the
 * extension (name); the subclass needs a no-argument constructor.
 */
public abstract class Extension {

    private PlayerReportsPlugin plugin;
    private String name;

    /**
     * Called by ExtensionManager before onEnable.
     */
    public void init(PlayerReportsPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerReportsPlugin getPlugin() {
        return plugin;
    }

    public abstract void onEnable();

    public abstract void onDisable();
}
