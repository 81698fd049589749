/*
 * Picks which punishment plugin's command syntax to use and builds command strings for it.
 * detectProvider has to run first: it sets activeProvider from the punishments.provider config
 * value, either by scanning the installed plugins or by matching the configured name.
 * getMappedCommand then switches on that provider. CUSTOM is the default and has no mappings, so
 * every call returns null until another provider is chosen.
 */
package me.ug88.playerreports.managers;

import me.ug88.playerreports.PlayerReportsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

public class PunishmentManager {

    private final PlayerReportsPlugin plugin;

    /**
     * Each constant carries the name the server's plugin manager knows that plugin by; CUSTOM's
     * name is used only when matching the config value.
     */
    public enum ProviderType {
        ESSENTIALS("Essentials"),
        LITEBANS("LiteBans"),
        ADVANCEDBAN("AdvancedBan"),
        LIBERTYBANS("LibertyBans"),
        PHOENIX_PUNISHMENT("PhoenixPunishment"),
        MAXBANS("MaxBans"),
        CUSTOM("None");

        private final String pluginName;

        ProviderType(String pluginName) {
            this.pluginName = pluginName;
        }

        public String getPluginName() {
            return pluginName;
        }
    }

    private ProviderType activeProvider = ProviderType.CUSTOM;

    public PunishmentManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void detectProvider() {
        // A missing setting behaves the same as auto detection.
        String configProvider = plugin.getConfig().getString("punishments.provider", "AUTO_DETECT");
        
        if (configProvider.equalsIgnoreCase("AUTO_DETECT")) {
            activeProvider = doAutoDetect();
            if (activeProvider != ProviderType.CUSTOM) {
                plugin.getLogger().info("[Punishments] Detected " + activeProvider.getPluginName() + ". System will prioritize its commands.");
            } else {
                plugin.getLogger().info("[Punishments] No supported punishment plugin detected. Using custom commands from punishments.yml.");
            }
        } else {
            try {
                // Matches the enum constant name after upper-casing, so a value of custom selects
                // CUSTOM and logs it as forced.
                activeProvider = ProviderType.valueOf(configProvider.toUpperCase());
                plugin.getLogger().info("[Punishments] Using punishment provider forced in config: " + activeProvider.name());
            } catch (IllegalArgumentException e) {
                // Try matching by plugin name if user typed the human-readable name
                activeProvider = ProviderType.CUSTOM;
                // Fallback match on the plugin name, ignoring case, which covers spellings the
                // constant name cannot, such as a multi-word provider typed without its
                // underscore.
                for (ProviderType type : ProviderType.values()) {
                    if (type.getPluginName().equalsIgnoreCase(configProvider)) {
                        activeProvider = type;
                        break;
                    }
                }
                if (activeProvider == ProviderType.CUSTOM) {
                    plugin.getLogger().warning("[Punishments] Invalid provider '" + configProvider + "' in config. Falling back to CUSTOM.");
                } else {
                    plugin.getLogger().info("[Punishments] Using punishment provider forced in config: " + activeProvider.name());
                }
            }
        }
    }

    /**
     * Returns the first provider in the array below that is both installed and enabled, so when
     * several are present the array order decides, not the enum order; CUSTOM when none qualifies.
     */
    private ProviderType doAutoDetect() {
        PluginManager pm = Bukkit.getPluginManager();
        
        // Detection Priority
        ProviderType[] toCheck = {
            ProviderType.LITEBANS,
            ProviderType.ADVANCEDBAN,
            ProviderType.LIBERTYBANS,
            ProviderType.ESSENTIALS,
            ProviderType.PHOENIX_PUNISHMENT,
            ProviderType.MAXBANS
        };

        for (ProviderType type : toCheck) {
            // getPlugin alone would also accept a plugin that is present but disabled.
            if (pm.getPlugin(type.getPluginName()) != null && pm.isPluginEnabled(type.getPluginName())) {
                return type;
            }
        }

        return ProviderType.CUSTOM;
    }

    public ProviderType getActiveProvider() {
        return activeProvider;
    }

    /**
     * Builds a command line with no leading slash by joining the verb, target, duration and reason
     * with single spaces. The action is matched ignoring case, and null comes back for an action
     * the provider has no entry for, or when the provider is CUSTOM. Example: with LITEBANS
     * active, getMappedCommand("tempban", "Griefer1", "xray", "7d") gives "tempban Griefer1 7d
     * xray".
     */
    public String getMappedCommand(String actionType, String target, String reason, String duration) {
        switch (activeProvider) {
            case ESSENTIALS:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    case "TEMPBAN": return "tempban " + target + " " + duration + " " + reason;
                    // This branch is the only one that handles a null duration:
                    // getMappedCommand("MUTE", "Griefer1", "spam", null) yields "mute Griefer1
                    // spam", while a duration of 1h yields "mute Griefer1 1h spam".
                    case "MUTE": return "mute " + target + " " + (duration == null ? "" : duration + " ") + reason;
                    case "KICK": return "kick " + target + " " + reason;
                    default: return null;
                }
            case LITEBANS:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    case "TEMPBAN": return "tempban " + target + " " + duration + " " + reason;
                    case "MUTE": return "mute " + target + " " + duration + " " + reason;
                    case "KICK": return "kick " + target + " " + reason;
                    case "WARN": return "warn " + target + " " + reason;
                    default: return null;
                }
            case ADVANCEDBAN:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    case "TEMPBAN": return "tempban " + target + " " + duration + " " + reason;
                    case "MUTE": return "mute " + target + " " + duration + " " + reason;
                    case "KICK": return "kick " + target + " " + reason;
                    case "WARN": return "warn " + target + " " + reason;
                    default: return null;
                }
            case LIBERTYBANS:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    // TEMPBAN maps to the same ban verb as BAN and differs only by the duration
                    // placed before the reason.
                    case "TEMPBAN": return "ban " + target + " " + duration + " " + reason;
                    case "MUTE": return "mute " + target + " " + duration + " " + reason;
                    case "KICK": return "kick " + target + " " + reason;
                    case "WARN": return "warn " + target + " " + reason;
                    default: return null;
                }
            case PHOENIX_PUNISHMENT:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    case "TEMPBAN": return "tempban " + target + " " + duration + " " + reason;
                    case "MUTE": return "mute " + target + " " + duration + " " + reason;
                    // This provider has no KICK or WARN entry, so those actions return null here,
                    // as they do for the next provider.
                    default: return null;
                }
            case MAXBANS:
                switch (actionType.toUpperCase()) {
                    case "BAN": return "ban " + target + " " + reason;
                    case "TEMPBAN": return "tempban " + target + " " + duration + " " + reason;
                    case "MUTE": return "mute " + target + " " + duration + " " + reason;
                    default: return null;
                }
            default:
                return null;
        }
    }
}
