// Stand-in server (no Paper server here): worlds, players, plugins, commands, scheduler and printed output.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer implements Server {
    private final File root;
    /**
     * Paper's getName returns "Paper", but this stub reports its own name until setVersion changes
     * it.
     */
    private String name = "Paper (stand-in)";
    private String minecraftVersion = "1.21.4";
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = new Logger("StandInServer", null) {
    };
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final StandInConsole console = new StandInConsole(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this, loader);

    private StandInServer(File root) {
        this.root = root;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String message = formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    message += ": " + record.getThrown();
                    record.getThrown().printStackTrace();
                }
                print("[" + record.getLevel().getName() + "] " + message);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** A new server with the worlds a Paper server starts with, made the one Bukkit serves. */
    public static StandInServer start(File root) {
        root.mkdirs();
        StandInServer server = new StandInServer(root);
        Bukkit.setServer(server);
        for (String name : new String[]{"world", "world_nether", "world_the_end"}) {
            server.worlds.put(name, new StandInWorld(server, name));
        }
        return server;
    }

    /** Creates the plugin named by the loader's plugin.yml, with data folder root/plugins/name/, and registers its commands. */
    public JavaPlugin loadPlugin(ClassLoader classLoader) {
        try {
            PluginDescriptionFile description;
            try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
                if (in == null) throw new IllegalArgumentException("No plugin.yml in " + classLoader);
                description = new PluginDescriptionFile(in);
            }
            permissionDefaults.putAll(description.getPermissionDefaults());
            File dataFolder = new File(new File(root, "plugins"), description.getName());
            JavaPlugin plugin = loader.loadPlugin(description, dataFolder, classLoader);
            plugin.getLogger().info("Loading server plugin " + description.getFullName());
            String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
            for (Command command : PluginCommandYamlParser.parse(plugin)) {
                List<String> labels = new ArrayList<>(command.getAliases());
                labels.add(0, command.getName());
                for (String label : labels) {
                    commands.putIfAbsent(label.toLowerCase(Locale.ROOT), (PluginCommand) command);
                    commands.put(prefix + label.toLowerCase(Locale.ROOT), (PluginCommand) command);
                }
            }
            pluginManager.addPlugin(plugin);
            plugin.onLoad();
            return plugin;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("Could not load plugin: " + ex, ex);
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        pluginManager.enablePlugin(plugin);
    }

    public void disablePlugin(JavaPlugin plugin) {
        pluginManager.disablePlugin(plugin);
    }

    /** Disables the plugins, stops the scheduler and lets Bukkit serve a next server. */
    public void shutdown() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    /** A player joins the world "world" (PlayerJoinEvent, then its join message is broadcast); op holds every permission. */
    public StandInPlayer join(String name, boolean op) {
        StandInWorld world = worlds.get("world");
        StandInPlayer player = new StandInPlayer(this, name, op, world.getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), player);
        world.addEntity(player);
        // On a real server the join message comes from a translatable key with the player's
        // display name, but this stub uses fixed English text built from the name passed in.
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        callEvent(event);
        if (event.joinMessage() != null) sendMessage(event.joinMessage());
        return player;
    }

    /** Runs one server tick: scheduled tasks due now, then entity ages and potion effect durations. */
    public void tick() {
        scheduler.tick();
        for (StandInWorld world : worlds.values()) world.tick();
        for (StandInPlayer player : getOnlinePlayers()) player.tickEffects();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Every line printed so far (logs, broadcasts, messages), without colour codes. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public void callEvent(Event event) {
        pluginManager.callEvent(event);
    }

    /** Completions of a command line as typed (leading "/" optional); the label alone completes to command labels. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String text = line.startsWith("/") ? line.substring(1) : line;
        int space = text.indexOf(' ');
        if (space < 0) {
            String start = text.toLowerCase(Locale.ROOT);
            // Unlike Bukkit's command map, this stub does not filter labels by the sender's
            // permission, and it leaves out the plugin-prefixed labels.
            return commands.keySet().stream().filter(l -> !l.contains(":") && l.startsWith(start)).sorted().toList();
        }
        PluginCommand command = commands.get(text.substring(0, space).toLowerCase(Locale.ROOT));
        if (command == null) return List.of();
        try {
            List<String> result = command.tabComplete(sender, text.substring(0, space), text.substring(space + 1).split(" ", -1));
            return result == null ? List.of() : result;
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, ex);
            return List.of();
        }
    }

    /** Prints a line without colour codes and keeps it in output(). */
    public void print(String line) {
        String plain = plain(line);
        output.add(plain);
        System.out.println(plain);
    }

    public static String plain(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }

    public static String plain(Component component) {
        return plain(PlainTextComponentSerializer.plainText().serialize(component));
    }

    /** The title a view of the inventory shows. */
    String titleOf(Inventory inventory) {
        return inventory instanceof StandInInventory s ? s.getTitle() : inventory.getType().getDefaultTitle();
    }

    boolean permits(boolean op, java.util.Set<String> granted, String permission) {
        String name = permission.toLowerCase(Locale.ROOT);
        // Ops here hold every permission, but in Bukkit an op lacks permissions whose default is
        // false or not op, and an explicitly set permission can also be false.
        if (op || granted.contains(name)) return true;
        String def = permissionDefaults.getOrDefault(name, "op");
        return def.equals("true") || def.equals("not op") || def.equals("!op") || def.equals("notop");
    }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>();
        all.add(console);
        all.addAll(getOnlinePlayers());
        return all;
    }

    /** Lets a caller play a server of another name or version, e.g. to see the plugin's compatibility warning. */
    public void setVersion(String name, String minecraftVersion) {
        this.name = name;
        this.minecraftVersion = minecraftVersion;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBukkitVersion() {
        return getMinecraftVersion() + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public List<StandInPlayer> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    /** Exact name, any case. */
    @Override
    public StandInPlayer getPlayer(String name) {
        // Bukkit's getPlayer(String) falls back to an online player whose name starts with the
        // given text, but this stub returns null unless the whole name matches.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public StandInWorld getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(InventoryType.CHEST, size, owner, LegacyComponentSerializer.legacySection().serialize(title));
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    /** Runs the command's executor; an unknown label is answered and returns false. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
