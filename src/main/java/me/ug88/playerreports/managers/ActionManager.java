package me.ug88.playerreports.managers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.objects.Action;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads punishments.yml: the actions under actions.<key>, the action keys each category offers
 * under category-actions.<category>, and default-actions for any category not listed there.
 */
public class ActionManager {

    private final PlayerReportsPlugin plugin;
    private Map<String, Action> actions = new HashMap<>();
    private Map<String, List<String>> categoryActions = new HashMap<>();
    private List<String> defaultActions = List.of();

    public ActionManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadActions() {
        FileConfiguration config = plugin.getConfigManager().getConfig("punishments.yml");
        Map<String, Action> loaded = new HashMap<>();
        ConfigurationSection section = config.getConfigurationSection("actions");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection a = section.getConfigurationSection(key);
                if (a == null) continue;
                loaded.put(key, new Action(key, a.getString("display", key), a.getString("icon", "PAPER"),
                        a.getInt("slot", 0), a.getString("run-as", "AS_CONSOLE"),
                        a.getString("permission", "playerreports.staff"), a.getStringList("commands"),
                        a.getBoolean("broadcast", false), a.getString("broadcast-message", "")));
            }
        }
        Map<String, List<String>> perCategory = new HashMap<>();
        ConfigurationSection lists = config.getConfigurationSection("category-actions");
        if (lists != null) {
            for (String category : lists.getKeys(false)) {
                perCategory.put(category, lists.getStringList(category));
            }
        }
        actions = loaded;
        categoryActions = perCategory;
        defaultActions = config.getStringList("default-actions");
    }

    public Action getAction(String key) {
        return actions.get(key);
    }

    public List<String> getActionsForCategory(String categoryKey) {
        return categoryActions.getOrDefault(categoryKey, defaultActions);
    }
}
