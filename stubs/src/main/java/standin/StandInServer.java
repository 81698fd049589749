// Stand-in server program for running PlayerReports without a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import com.google.common.collect.Lists;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer implements Server {

    private static final String NO_PERMISSION = ChatColor.RED + "I'm sorry, but you do not have permission to perform this"
            + " command. Please contact the server administrators if you believe that this is in error.";

    private final Path dir;
    private final StringBuilder out = new StringBuilder();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> known = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    private final World world = () -> "world";
    private final Logger logger = newLogger("Server");
    private final ConsoleCommandSender console = new Console();
    private volatile Thread primaryThread = Thread.currentThread();
    private JavaPlugin plugin;
    private String startOutput = "";
    private boolean stopped;

    private StandInServer(Path dir) { this.dir = dir; }

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get("server");
        List<Path> pluginPaths = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--dir" -> dir = Paths.get(args[i + 1]);
                case "--plugin" -> pluginPaths.add(Paths.get(args[i + 1]));
                case "--with" -> Arrays.stream(args[i + 1].split(",")).map(String::trim).filter(s -> !s.isEmpty())
                        .forEach(plain::add);
                default -> throw new IllegalArgumentException("unknown option: " + args[i]);
            }
        }
        if (pluginPaths.isEmpty()) {
            try (Stream<Path> files = Files.list(Paths.get("target"))) {
                pluginPaths.add(files.filter(p -> p.getFileName().toString().matches("PlayerReports-.*\\.jar")
                                && !p.getFileName().toString().endsWith("-original.jar"))
                        .max(Comparator.comparingLong(p -> p.toFile().lastModified()))
                        .orElseThrow(() -> new IOException("no target/PlayerReports-*.jar: build the plug-in or pass --plugin")));
            }
        }
        StandInServer server = start(dir, pluginPaths, plain);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Starts a server in this JVM: holds the plain plug-ins, loads and enables the plug-ins in the order given (each one
     * sees the classes of those before it, as with depend), settles.
     */
    public static StandInServer start(Path serverDir, List<Path> pluginJarsOrClassesDirs, List<String> plainPlugins) {
        StandInServer server = new StandInServer(serverDir);
        Bukkit.setServer(server);
        synchronized (server) {
            try {
                for (String name : plainPlugins) {
                    server.init(new PlainPlugin(), "name: " + name + "\nversion: '1.0'\nmain: standin.PlainPlugin\n", null,
                            new URLClassLoader(new URL[0], null));
                }
                ClassLoader parent = StandInServer.class.getClassLoader();
                for (Path path : pluginJarsOrClassesDirs) {
                    parent = server.load(path, parent);
                }
            } catch (IOException | ReflectiveOperationException e) {
                server.stop();
                throw new IllegalStateException("cannot load " + pluginJarsOrClassesDirs + ": " + e, e);
            }
            server.scheduler.settle();
            server.print("[server] ready");
            server.startOutput = server.takeOutput();
        }
        return server;
    }

    private ClassLoader load(Path path, ClassLoader parent) throws IOException, ReflectiveOperationException {
        PluginClassLoader loader = new PluginClassLoader(path.toUri().toURL(), parent);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException("no plugin.yml");
        }
        String text;
        try (InputStream in = yml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<?, ?> raw = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        // Only each node's default is read, not its children, so holding a parent node grants
        // nothing below it here, unlike Bukkit.
        if (raw.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, props) -> {
                Object def = props instanceof Map<?, ?> map ? map.get("default") : null;
                permissionDefaults.put(node.toString().toLowerCase(Locale.ROOT),
                        def == null ? "op" : def.toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", ""));
            });
        }
        String main = String.valueOf(raw.get("main"));
        JavaPlugin instance = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor()
                .newInstance();
        plugin = plugin == null ? instance : plugin;
        PluginDescriptionFile description = init(instance, text, path.toFile(), loader);
        Constructor<PluginCommand> newCommand = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        newCommand.setAccessible(true);
        // Only usage and permission are taken from each command's entry; aliases, description and
        // permission-message are not applied here, while Bukkit also registers the aliases.
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = newCommand.newInstance(entry.getKey(), instance);
            Map<String, Object> props = entry.getValue() == null ? Map.of() : entry.getValue();
            if (props.get("usage") != null) {
                command.setUsage(props.get("usage").toString());
            }
            if (props.get("permission") != null) {
                command.setPermission(props.get("permission").toString());
            }
            String name = entry.getKey().toLowerCase(Locale.ENGLISH);
            commands.putIfAbsent(name, command);
            commands.put(description.getName().toLowerCase(Locale.ENGLISH) + ":" + name, command);
        }
        setEnabled(instance, true);
        return loader;
    }

    /** Gives a plug-in its server, description, data folder, file, loader and logger, as Bukkit's loader does. */
    private PluginDescriptionFile init(JavaPlugin instance, String yml, File file, ClassLoader loader)
            throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(yml));
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class,
                File.class, ClassLoader.class, Logger.class);
        init.setAccessible(true);
        init.invoke(instance, this, description, dir.resolve("plugins").resolve(description.getName()).toFile(), file,
                loader, newLogger(description.getName()));
        pluginManager.add(instance);
        instance.onLoad();
        if (instance instanceof PlainPlugin) {
            setEnabled(instance, true);
        }
        return description;
    }

    private void setEnabled(JavaPlugin instance, boolean enabled) throws ReflectiveOperationException {
        Method setEnabled = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        setEnabled.setAccessible(true);
        try {
            setEnabled.invoke(instance, enabled);
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + fullName(instance)
                    + (enabled ? " (Is it up to date?)" : ""), e.getCause());
        }
    }

    /** Runs one console line, lets the pending work finish and returns what was printed for it. */
    public synchronized String run(String line) {
        if (stopped) {
            return "";
        }
        primaryThread = Thread.currentThread();
        takeOutput();
        if (!line.isBlank() && !line.startsWith("#")) {
            try {
                handle(line);
            } catch (NotOnline e) {
                print("[server] " + e.getMessage() + " is not online");
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                print("[server] unknown line: " + line);
            }
        }
        if (!stopped) {
            scheduler.settle();
        }
        return takeOutput();
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        String first = words[0];
        switch (first) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> quit(online(words[1]));
            case "op" -> setOp(words[1], true);
            case "perm" -> grants.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<>())
                    .put(words[2].toLowerCase(Locale.ROOT), words.length <= 3 || Boolean.parseBoolean(words[3]));
            case "click" -> click(online(words[1]), Integer.parseInt(words[2]),
                    ClickType.valueOf(words.length > 3 ? words[3].toUpperCase(Locale.ROOT) : "LEFT"));
            case "close" -> online(words[1]).closeInventory();
            case "tab" -> tab(words[1].equalsIgnoreCase("console") ? console : online(words[1]),
                    line.substring(line.indexOf(' ', 4) + 1));
            case "tick" -> scheduler.advance(Long.parseLong(words[1]));
            case "papi" -> {
                OfflinePlayer player = getPlayerExact(words[1]);
                print("[papi] " + PlaceholderAPI.setPlaceholders(player != null ? player : getOfflinePlayer(words[1]),
                        line.substring(line.indexOf(' ', 5) + 1)));
            }
            case "stop" -> stop();
            default -> {
                if (!first.endsWith(":") || line.length() <= first.length() + 1) {
                    throw new IllegalArgumentException();
                }
                String name = first.substring(0, first.length() - 1);
                String text = line.substring(first.length() + 1);
                if (name.equalsIgnoreCase("console")) {
                    dispatchCommand(console, text);
                } else {
                    chat(online(name), text);
                }
            }
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            throw new NotOnline(name);
        }
        return player;
    }

    private void join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            print("[server] " + name + " is already online");
            return;
        }
        int index = known.size();
        StandInPlayer player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k ->
                new StandInPlayer(this, name, offlineUuid(name), new Location(world, 10 * index, 64, 0)));
        if (op) {
            setOp(name, true);
        }
        player.online = true;
        player.playedBefore = true;
        player.lastPlayed = System.currentTimeMillis();
        online.add(player);
        // The event's join message is never shown here, while Bukkit broadcasts it after the
        // event; no login events are fired before it either.
        pluginManager.callEvent(new PlayerJoinEvent(player, ChatColor.YELLOW + player.getName() + " joined the game"));
    }

    private void quit(StandInPlayer player) {
        player.closeInventory();
        // The event's quit message is not broadcast here, unlike Bukkit.
        pluginManager.callEvent(new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game"));
        online.remove(player);
        player.online = false;
        player.lastPlayed = System.currentTimeMillis();
    }

    private void click(StandInPlayer player, int slot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        if (!player.menuOpen()) {
            print("[" + player.getName() + "] no menu open");
            return;
        }
        InventoryAction action = click.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : click.isRightClick() ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view,
                slot < 0 ? InventoryType.SlotType.OUTSIDE : InventoryType.SlotType.CONTAINER, slot, click, action);
        pluginManager.callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null && item.getType() != Material.AIR) {
            // Any click that is not cancelled, shift and right clicks included, moves the whole
            // stack to the cursor; in the game a shift-click sends it to the other inventory and a
            // right-click picks up half.
            view.setCursor(item);
            event.getClickedInventory().setItem(event.getSlot(), null);
            print("[" + player.getName() + "] took " + item.getType() + " from slot " + slot);
        }
    }

    private void tab(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0].toLowerCase(Locale.ENGLISH));
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> result = new ArrayList<>();
        if (command != null && args.length > 0 && permitted(sender, command)) {
            try {
                List<String> completions = command.getTabCompleter() == null ? null
                        : command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
                if (completions == null) {
                    String last = args[args.length - 1].toLowerCase(Locale.ENGLISH);
                    online.stream().filter(p -> !(sender instanceof Player s) || s.canSee(p)).map(Player::getName)
                            .filter(name -> name.toLowerCase(Locale.ENGLISH).startsWith(last))
                            .sorted(String.CASE_INSENSITIVE_ORDER).forEach(result::add);
                } else {
                    result.addAll(completions);
                }
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Unhandled exception during tab completion for command '/" + line + "' in plugin "
                        + fullName(command.getPlugin()), e);
            }
        }
        print(result.isEmpty() ? "[tab]" : "[tab] " + String.join(", ", result));
    }

    void chat(StandInPlayer player, String message) {
        if (message.startsWith("/")) {
            if (isPrimaryThread()) {
                // Runs the command without a PlayerCommandPreprocessEvent, which Bukkit fires for
                // commands typed in chat.
                dispatchCommand(player, message);
            } else {
                scheduler.runTask(plugin, () -> dispatchCommand(player, message));
            }
            return;
        }
        scheduler.async(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(online));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                String text = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
                // The formatted line goes to the recipients only; Bukkit also writes it to the
                // console.
                event.getRecipients().forEach(recipient -> recipient.sendMessage(text));
            }
        });
    }

    /** Disables the plug-in, cancels its tasks and ends this server; returns what was printed. */
    public synchronized String stop() {
        if (stopped) {
            return "";
        }
        stopped = true;
        primaryThread = Thread.currentThread();
        for (JavaPlugin instance : Lists.reverse(pluginManager.plugins())) {
            try {
                setEnabled(instance, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            scheduler.cancelTasks(instance);
            pluginManager.unregister(instance);
        }
        scheduler.shutdown();
        PlaceholderAPI.unregisterAll();
        print("[server] stopped");
        Bukkit.setServer(null);
        return out.toString();
    }

    /** The first plug-in given to start. */
    public JavaPlugin getPluginInstance() { return plugin; }
    public long getTick() { return scheduler.getTick(); }

    /** What was printed while the server started (up to "[server] ready"). */
    public String getStartOutput() { return startOutput; }

    void print(String line) {
        synchronized (out) {
            out.append(line).append('\n');
            System.out.println(line);
        }
    }

    void send(String prefix, String message) {
        for (String line : ChatColor.stripColor(String.valueOf(message)).split("\n", -1)) {
            print(prefix + " " + line);
        }
    }

    private String takeOutput() {
        synchronized (out) {
            String text = out.toString();
            out.setLength(0);
            return text;
        }
    }

    /** Plain text of components; parts with a click event as [text](action: value | hover: text). */
    static String render(BaseComponent... components) {
        List<Object[]> parts = new ArrayList<>();
        for (BaseComponent component : components) {
            flatten(component, null, null, parts);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            ClickEvent click = (ClickEvent) parts.get(i)[1];
            HoverEvent hover = (HoverEvent) parts.get(i)[2];
            StringBuilder part = new StringBuilder((String) parts.get(i)[0]);
            while (i + 1 < parts.size() && Objects.equals(parts.get(i + 1)[1], click)
                    && Objects.equals(parts.get(i + 1)[2], hover)) { part.append((String) parts.get(++i)[0]); }
            if (click == null) {
                text.append(part);
            } else {
                text.append('[').append(part).append("](").append(click.getAction().name().toLowerCase(Locale.ROOT))
                        .append(": ").append(click.getValue());
                if (hover != null) {
                    text.append(" | hover: ").append(hoverText(hover));
                }
                text.append(')');
            }
        }
        return text.toString();
    }

    private static void flatten(BaseComponent component, ClickEvent click, HoverEvent hover, List<Object[]> parts) {
        click = component.getClickEvent() != null ? component.getClickEvent() : click;
        hover = component.getHoverEvent() != null ? component.getHoverEvent() : hover;
        BaseComponent own = component.duplicate();
        own.setExtra(new ArrayList<>());
        String text = own instanceof TextComponent t ? t.getText() : own.toPlainText();
        if (!text.isEmpty()) {
            parts.add(new Object[]{text, click, hover});
        }
        if (component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) {
                flatten(extra, click, hover, parts);
            }
        }
    }

    private static String hoverText(HoverEvent hover) {
        StringBuilder text = new StringBuilder();
        for (Content content : hover.getContents()) {
            Object value = content instanceof Text t ? t.getValue() : content;
            text.append(value instanceof BaseComponent[] array ? BaseComponent.toPlainText(array) : String.valueOf(value));
        }
        return ChatColor.stripColor(text.toString()).replace("\n", " / ");
    }

    private Logger newLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : " " + record.getLevel().getName() + ":";
                String message = formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    message += " " + record.getThrown();
                    record.getThrown().printStackTrace();
                }
                send("[log] [" + name + "]" + level, message);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    static String fullName(Plugin plugin) {
        return plugin.getName() + " v" + plugin.getDescription().getVersion();
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    boolean isOp(String name) { return ops.contains(String.valueOf(name).toLowerCase(Locale.ROOT)); }

    void setOp(String name, boolean value) {
        if (value) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    boolean hasPermission(String name, String node) {
        node = node.toLowerCase(Locale.ROOT);
        Map<String, Boolean> granted = grants.get(String.valueOf(name).toLowerCase(Locale.ROOT));
        if (granted != null && granted.containsKey(node)) {
            return granted.get(node);
        }
        // Of the default spellings Bukkit accepts, only true, false, notop and !op are told apart
        // here; others such as notadmin or notoperator count as op, while Bukkit treats them as
        // not-op.
        String def = permissionDefaults.getOrDefault(node, "op");
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "notop", "!op" -> !isOp(name);
            default -> isOp(name);
        };
    }

    private static boolean permitted(CommandSender sender, Command command) {
        // The whole permission string is tested as one node; Bukkit splits it at semicolons and
        // allows the command when any part is held.
        return command.getPermission() == null || command.getPermission().isEmpty()
                || sender.hasPermission(command.getPermission());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous command dispatch!");
        }
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        PluginCommand command = parts.length == 0 ? null : getPluginCommand(parts[0].toLowerCase(Locale.ENGLISH));
        if (command == null) {
            print("[" + (sender == console ? "console" : sender.getName()) + " command] " + line);
            return false;
        }
        if (!permitted(sender, command)) {
            // Always this fixed text; Bukkit sends the command's permission-message from
            // plugin.yml when one is set, and nothing when it is empty.
            sender.sendMessage(NO_PERMISSION);
            return true;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            boolean success = command.getExecutor() != null
                    && command.getExecutor().onCommand(sender, command, parts[0], args);
            if (!success && !command.getUsage().isEmpty()) {
                sender.sendMessage(command.getUsage().replace("<command>", parts[0]).split("\n"));
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin "
                    + fullName(command.getPlugin()), e);
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            }
        }
        return true;
    }

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "1.21.4-R0.1-SNAPSHOT (MC: 1.21.4)"; }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ENGLISH)); }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        int delta = Integer.MAX_VALUE;
        for (Player player : online) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }

    @Override
    @Deprecated
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = known.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new StandInPlayer(this, name, offlineUuid(name), null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, null, id, null));
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots.");
        }
        return new StandInInventory(owner, size, title);
    }

    /**
     * The primary thread is whichever thread built the server or last ran a line or stop; Bukkit
     * has one fixed server thread.
     */
    boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }

    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message here; Bukkit sends it only to holders of
        // bukkit.broadcast.user and counts only them, plus the console.
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    private final class Console implements ConsoleCommandSender {

        @Override public void sendMessage(String message) { send("[console]", message); }
        @Override public void sendMessage(String... messages) { Arrays.stream(messages).forEach(this::sendMessage); }
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Always true here; Bukkit's console, though op, is denied nodes whose default is false.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent... components) { send("[console]", render(components)); }
            };
        }
    }

    private static final class NotOnline extends RuntimeException {

        NotOnline(String name) { super(name); }
    }

    /** Loads the plug-in's classes parent first, and its resources from its own jar only, as Bukkit's loader does. */
    private static final class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL url, ClassLoader parent) {
            super(new URL[]{url}, parent);
        }

        @Override public URL getResource(String name) { return findResource(name); }
        @Override public Enumeration<URL> getResources(String name) throws IOException { return findResources(name); }
    }
}
