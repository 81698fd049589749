// Stand-in server program for running PlayerReports without a Minecraft server: a named plug-in that does nothing (e.g. PlaceholderAPI, LiteBans), held enabled.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

final class PlainPlugin extends JavaPlugin {
}
