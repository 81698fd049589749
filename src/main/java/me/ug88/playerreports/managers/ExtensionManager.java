/*
 * Loads add-on jars from the plugin's extensions folder and keeps the ones that start.
 * loadExtensions tries each jar through loadExtension, which reads the jar's extension.yml, loads
 * its main class with a class loader whose parent is this plugin's loader, then calls init and
 * onEnable before adding it to the list. disableExtensions later calls onDisable on each one and
 * empties the list, so it only reaches extensions loaded before it runs.
 */
package me.ug88.playerreports.managers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.api.Extension;

import org.bukkit.configuration.file.YamlConfiguration;

public class ExtensionManager {

    private final PlayerReportsPlugin plugin;
    private final List<Extension> extensions = new ArrayList<>();
    private final File extensionFolder;

    public ExtensionManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
        // Created at construction so the folder exists for jars even before the first load.
        this.extensionFolder = new File(plugin.getDataFolder(), "extensions");
        if (!extensionFolder.exists()) {
            extensionFolder.mkdirs();
        }
    }

    public void loadExtensions() {
        // listFiles returns null when the folder cannot be listed, which is why the next line
        // returns.
        File[] files = extensionFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) return;

        for (File file : files) {
            try {
                loadExtension(file);
            } catch (Exception | LinkageError e) {
                plugin.getLogger().severe("Failed to load extension from " + file.getName() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void loadExtension(File file) throws Exception {
        try (JarFile jar = new JarFile(file)) {
            JarEntry ext = jar.getJarEntry("extension.yml");
            if (ext == null) {
                plugin.getLogger().warning("Jar " + file.getName() + " does not contain extension.yml. Skipping.");
                return;
            }

            YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(jar.getInputStream(ext)));
            String mainClass = config.getString("main");
            String name = config.getString("name");

            // Both keys are required; if either is missing the jar is skipped with a warning
            // instead of throwing.
            if (mainClass == null || name == null) {
                plugin.getLogger().warning("Jar " + file.getName() + " has invalid extension.yml. Skipping.");
                return;
            }

            // Delegating to this plugin's loader lets extension classes resolve Extension and the
            // rest of the plugin API.
            URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            // The true flag runs the class's static initialisers at this point.
            Class<?> clazz = Class.forName(mainClass, true, loader);

            if (!Extension.class.isAssignableFrom(clazz)) {
                plugin.getLogger().warning("Main class " + mainClass + " does not extend Extension. Skipping.");
                return;
            }

            // Needs a public no-argument constructor; init runs before onEnable, and the extension
            // is listed only if both return without throwing.
            Extension extension = (Extension) clazz.newInstance();
            extension.init(plugin, name);
            extension.onEnable();
            extensions.add(extension);
        
            plugin.getLogger().info("Loaded extension: " + name);
        }
    }

    public void disableExtensions() {
        for (Extension extension : extensions) {
            try {
                // Each extension is disabled inside its own try, so one failure does not stop the
                // others.
                extension.onDisable();
            } catch (Exception e) {
                plugin.getLogger().severe("Error disabling extension " + extension.getName() + ": " + e.getMessage());
            }
        }
        extensions.clear();
    }

    public List<Extension> getExtensions() {
        // The live list is returned, so callers see later loads and the clear done by
        // disableExtensions.
        return extensions;
    }
}
