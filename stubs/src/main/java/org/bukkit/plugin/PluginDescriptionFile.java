// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): only the members PlayerReports and the stand-in server call.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final Map<?, ?> map;

    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        // A non-map document loads as empty, so getName and getVersion give the text "null";
        // Bukkit throws InvalidDescriptionException when either is missing.
        this.map = loaded instanceof Map ? (Map<?, ?>) loaded : Map.of();
    }

    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>(strings("authors"));
        if (map.get("author") != null) {
            authors.add(0, map.get("author").toString());
        }
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : new LinkedHashMap<>();
    }

    private List<String> strings(String key) {
        List<String> result = new ArrayList<>();
        if (map.get(key) instanceof List<?> list) {
            list.forEach(o -> result.add(String.valueOf(o)));
        }
        return result;
    }
}
