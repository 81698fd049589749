package me.ug88.playerreports.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.objects.ReportCategory;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Loads the categories of categories.yml, in the file's order.
 */
public class CategoryManager {

    private final PlayerReportsPlugin plugin;
    /**
     * Replaced as a whole on reload, so readers on other threads never see a half-filled map.
     */
    private volatile Map<String, ReportCategory> categories = new LinkedHashMap<>();

    public CategoryManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadCategories() {
        Map<String, ReportCategory> loaded = new LinkedHashMap<>();
        ConfigurationSection section = plugin.getConfigManager().getConfig("categories.yml")
                .getConfigurationSection("categories");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection c = section.getConfigurationSection(key);
                if (c == null) continue;
                loaded.put(key, new ReportCategory(key, c.getString("display", key), c.getString("icon", "PAPER"),
                        c.getInt("slot", 0), c.getStringList("reasons"), c.getBoolean("enabled", true),
                        c.getBoolean("chat", false)));
            }
        }
        categories = loaded;
    }

    public ReportCategory getCategory(String key) {
        return categories.get(key);
    }

    public Map<String, ReportCategory> getCategories() {
        return categories;
    }

    public Map<String, ReportCategory> getEnabledCategories() {
        Map<String, ReportCategory> enabled = new LinkedHashMap<>();
        for (ReportCategory category : categories.values()) {
            if (category.isEnabled()) enabled.put(category.getKey(), category);
        }
        return enabled;
    }
}
