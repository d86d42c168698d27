/*
 * Caps how many of each listed material may be crafted or held, marking counted items with a
 * persistent tag and broadcasting configured messages as counts change. loadConfig reads
 * LimitedItems.yml into the limit, option and menu-slot maps, then reloads crafted counts from
 * ItemStatus.yml, which also holds last leak coordinates. Listeners and menus call
 * isCraftingAllowed, markCrafted and markDestroyed. Admin edits start in startChatEdit, are
 * captured by an async chat listener and are applied by handleChatEdit on the main thread. Most
 * setters save a file and then rerun loadConfig, so crafted counts must already be saved before it
 * rereads them.
 */
package me.ItemCap;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.ItemCap.Commands.ItemCapCommand;
import me.ItemCap.Commands.ItemCapTabCompleter;
import me.ItemCap.GUIs.AdminGUI.AdminEditGUI;
import me.ItemCap.GUIs.AdminGUI.AdminMenuGUI;
import me.ItemCap.GUIs.AdminGUI.EffectMenu;
import me.ItemCap.GUIs.AdminGUI.ItemSettingsGUI;
import me.ItemCap.GUIs.AdminGUI.SystemsGUI;
import me.ItemCap.GUIs.ConfirmGUI;
import me.ItemCap.GUIs.GUIManager;
import me.ItemCap.GUIs.GuiItemInfo;
import me.ItemCap.GUIs.LimiterGUI;
import me.ItemCap.Secundary.ChestTracker;
import me.ItemCap.Secundary.EffectData;
import me.ItemCap.Secundary.ItemOptions;
import me.ItemCap.Secundary.LeakData;
import me.ItemCap.Secundary.TextUtil;
import me.ItemCap.Secundary.UpdateChecker;
import me.ItemCap.libs.faststats.ErrorTracker;
import me.ItemCap.libs.faststats.bukkit.BukkitContext;
import me.ItemCap.libs.faststats.data.Metric;
import me.ItemCap.translation.Translations;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Repeating tasks started in onEnable run on the main thread and are all cancelled in onDisable
 * before the final save.
 */
public class ItemCap extends JavaPlugin {
    /**
     * Static, so every method and the metrics context report to one shared tracker; onEnable hands
     * it to the stats factory.
     */
    public static final ErrorTracker ERROR_TRACKER = ErrorTracker.contextAware();
    // Stores the maximum allowed crafting amount for each item type.
    private final Map<Material, Integer> limitedItems = new HashMap<>();
    // Stores how many times each item has been crafted so far.
    private final Map<Material, Integer> craftedCounts = new HashMap<>();
    /**
     * Per-material settings built from each item section; getOptions returns a fresh default for
     * materials absent here, and that default is not stored.
     */
    private final Map<Material, ItemOptions> itemOptions = new HashMap<>();
    /**
     * PDC key that tagAsLimited writes and isItemTagged reads; only the presence of an INTEGER
     * value under it marks an item as counted.
     */
    private final NamespacedKey limitedItemKey = new NamespacedKey(this, "limited-item");

    // Stores coordinates (String) of the last known location for each limited item.
    private final Map<Material, LeakData> leakedCoordsMap = new HashMap<>();

    /**
     * Limiter menu slot and page per material, both 0-based, rebuilt by loadConfig; a slot of -1
     * means place automatically.
     */
    private final Map<Material, GuiItemInfo> guiItemInfos = new HashMap<>();
    private File limitedItemsFile;

    /**
     * One awaited chat reply: the material, the edit type string given to startChatEdit, and an
     * optional preselected effect name used by add-effect.
     */
    private static class PendingEdit {
        final Material material;
        final String type;

        final String extra;

        PendingEdit(Material material, String type, String extra) {
            this.material = material;
            this.type = type;
            this.extra = extra;
        }
    }

    // Loaded YAML data of LimitedItems.yml
    private YamlConfiguration limitedItemsConfig;
    private File itemStatusFile;
    /**
     * Holds the crafted_counts and leaks sections; several methods write into this one object, so
     * any save of it also persists changes made by the others.
     */
    private YamlConfiguration itemStatusConfig;
    /**
     * Set from options.debug on every loadConfig; it gates debug() output and the tag log line.
     */
    private boolean debugEnabled = false;
    private LimiterGUI limiterGUI;
    private AdminEditGUI adminEditGUI;
    private ItemSettingsGUI itemSettingsGUI;
    private EffectMenu effectMenu;
    private AdminMenuGUI adminMenuGUI;
    private SystemsGUI systemsGUI;
    private ConfirmGUI confirmGUI;
    private GUIManager guiManager;
    private Translations translations;
    private NamespacedKey guiItemKey;
    /**
     * Created in onEnable under the name limited_item and returned by getLimitedItemKey.
     */
    private NamespacedKey LIMITED_ITEM_KEY;
    private UpdateChecker updateChecker;
    /**
     * Leak age in milliseconds after which cleanupExpiredLeaks drops an entry; parsed once in
     * onEnable from CoordLeaksDeletion and not reread by reloadPlugin.
     */
    private long leakDeletionTime;
    /**
     * Keyed by player UUID, so a new startChatEdit replaces an older one; concurrent because the
     * chat listener reads and removes on an async thread while the main thread adds.
     */
    private final Map<UUID, PendingEdit> pendingEdits = new ConcurrentHashMap<>();
    /**
     * Kept so onDisable can shut it down; it stays null until the end of onEnable, hence the null
     * check there.
     */
    private BukkitContext faststatsContext;

    public LimiterGUI getLimiterGUI() {
        return limiterGUI;
    }

    public NamespacedKey getGuiItemKey() {
        return guiItemKey;
    }

    public NamespacedKey getLimitedItemKey() {
        return LIMITED_ITEM_KEY;
    }

    @Override
    public void onEnable() {
        // Only logs warnings; enabling continues on any server.
        checkServerCompatibility();
        // Writes the default config.yml when absent so the getConfig reads below and
        // isSystemEnabled find their keys.
        saveDefaultConfig();
        // Must run before loadConfig, which reads limitedItemsFile and, through loadCraftCounts,
        // itemStatusConfig.
        setupDataFiles(); // Initialize LimitedItems.yml setup.
        loadConfig(); // Load limits, messages, and boolean settings.
        // Reads the leaks section of ItemStatus.yml, so it also depends on setupDataFiles having
        // run.
        loadLeakedCoords();
        String raw = getConfig().getString("CoordLeaksDeletion", "1d");
        // The default "1d" becomes 86,400,000 ms; "-1" or a blank value gives -1.
        leakDeletionTime = parseDuration(raw);
        String lang = getConfig().getString("language", "en");
        // tr() delegates to this object, so no translated text can be produced before it exists.
        translations = new Translations(this, lang);
        translations.load();

        updateChecker = new UpdateChecker(this);
        // The join listener below only calls into the checker, guarded against null.
        updateChecker.checkAsync();

        // Menus are built once here and rebuilt by reloadPlugin; of them, only the limiter menu
        // and the GUI manager are registered as listeners.
        limiterGUI = new LimiterGUI(this);
        adminEditGUI = new AdminEditGUI(this);
        itemSettingsGUI = new ItemSettingsGUI(this);
        effectMenu = new EffectMenu(this);
        adminMenuGUI = new AdminMenuGUI(this);
        systemsGUI = new SystemsGUI(this);
        confirmGUI = new ConfirmGUI(this);
        guiManager = new GUIManager(this);
        // Keys are created after the menus are constructed; isGuiItem tolerates a null guiItemKey.
        LIMITED_ITEM_KEY = new NamespacedKey(this, "limited_item");
        guiItemKey = new NamespacedKey(this, "gui-item");

        // Kept only as a local; after registration the event system holds the reference.
        ChestTracker chestTracker = new ChestTracker(this);

        getServer().getPluginManager().registerEvents(new ItemListener(this), this);
        getServer().getPluginManager().registerEvents(chestTracker, this);
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(limiterGUI, this);

        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent e) {
                if (updateChecker != null) updateChecker.notifyIfOutdated(e.getPlayer());
            }
        }, this);

        // Listener that captures chat input for pending admin edits
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onAsyncChat(AsyncChatEvent e) {
                UUID uuid = e.getPlayer().getUniqueId();
                // Players with no pending edit chat normally; this check runs on the async chat
                // thread.
                if (!pendingEdits.containsKey(uuid)) return;

                // Cancel so the message does not go into public chat
                e.setCancelled(true);

                // Removed before the task is scheduled, so only the first reply is consumed and
                // any following message reaches public chat.
                final PendingEdit edit = pendingEdits.remove(uuid);
                final Player p = e.getPlayer();
                // Plain text drops formatting so the reply can be compared and parsed exactly as
                // typed.
                final String msg = PlainTextComponentSerializer.plainText().serialize(e.message());

                // Execute on main thread
                Bukkit.getScheduler().runTask(ItemCap.this, () -> handleChatEdit(p, edit, msg));
            }
        }, this);


        getCommand("ItemCap").setExecutor(new ItemCapCommand(this));
        getCommand("ItemCap").setTabCompleter(new ItemCapTabCompleter(this));

        // Every 30 seconds, remove tagged limited items that fell below their world's minimum height
        // and count them as destroyed
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Checked on every run, so toggling the system takes effect within 30 seconds without
            // a restart.
            if (!isSystemEnabled("despawn-guard")) return;
            for (World world : Bukkit.getWorlds()) {
                for (Item droppedItem : world.getEntitiesByClass(Item.class)) {
                    ItemStack is = droppedItem.getItemStack();

                    if (droppedItem.isDead() || droppedItem.getTicksLived() > 6000) continue; // 6000 ticks = 5 minute

                    if (is == null) continue;

                    boolean isLimitedItem = isItemLimited(is.getType());
                    boolean isTaggedItem = isItemTagged(is);
                    // Example: in a world whose minimum height is -64, an item at y = -70
                    // qualifies; items still above the floor are left alone.
                    boolean isBelowVoid = droppedItem.getLocation().getY() < droppedItem.getWorld().getMinHeight();

                    // All three conditions are needed, so untagged copies of a limited material
                    // fall out of the world without changing any count.
                    if (isLimitedItem && isTaggedItem && isBelowVoid) {
                        // remove() fires EntityRemoveEvent, whose handler lowers the crafted
                        // count by the stack's full amount.
                        droppedItem.remove();
                    }
                }
            }
        }, 20 * 30, 20 * 30);

        // First run after 1,200 ticks (one minute), then every 72,000 ticks (one hour).
        Bukkit.getScheduler().runTaskTimer(this, this::cleanupExpiredLeaks, 20 * 60,
                20 * 60 * 60);

        // Runs every 20 ticks (one second) over each online player's inventory contents.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!isSystemEnabled("potion-effects")) return;
            for (Player player : Bukkit.getOnlinePlayers()) {
                ItemStack[] contents = player.getInventory().getContents();
                for (ItemStack item : contents) {
                    if (item == null) continue;
                    Material mat = item.getType();
                    // Only tagged stacks of a limited material grant effects; untagged copies give
                    // nothing.
                    if (!isItemLimited(mat) || !isItemTagged(item)) continue;

                    ItemOptions options = getOptions(mat);
                    if (options == null) continue;

                    for (EffectData data : options.getEffects()) {
                        // Each application lasts 400 ticks; with a one-second period the effect is
                        // renewed long before it runs out.
                        int duration = 400; // 20 seconds

                        PotionEffect active = player.getPotionEffect(data.getType());
                        // (duration * 3) / 5 = 240 ticks: an active effect of the same type with
                        // 300 ticks left is skipped, one with 240 or fewer is replaced by a fresh
                        // 400-tick effect.
                        if (active != null && active.getDuration() > 0) {
                            // effect already active with more than 12s left, let it run
                            if (active.getDuration() > (duration * 3) / 5) {
                                continue;
                            }
                        }

                        // Configured amplifiers are 1-based levels while PotionEffect amplifiers
                        // are 0-based, so level 2 becomes 1; the max keeps level 1 at 0, and a
                        // stored Integer.MAX_VALUE becomes Integer.MAX_VALUE - 1.
                        int safeAmp = Math.max(0, data.getAmplifier() - 1);
                        // The effect is marked ambient and shows no particles.
                        player.addPotionEffect(new PotionEffect(
                                data.getType(), duration, safeAmp, true, false
                        ));
                    }
                }
            }
        }, 20L, 20L);

        // Metric values are given as suppliers, so each reading reflects the maps and toggles at
        // the time it is collected.
        faststatsContext = ((BukkitContext.Factory) new BukkitContext.Factory(this, "YOUR_FASTSTATS_TOKEN")
                .errorTrackerService(ERROR_TRACKER))
                .metrics(factory -> factory
                        .addMetric(Metric.number("limited_items_configured", limitedItems::size))
                        .addMetric(Metric.number("crafted_total", () -> craftedCounts.values().stream().mapToInt(Integer::intValue).sum()))
                        .addMetric(Metric.stringArray("enabled_systems", this::getEnabledSystems))
                        .create()
                )
                .create();
        faststatsContext.ready();

        getLogger().info("[ItemCap] Plugin was fully enabled.");
    }

    @Override
    public void onDisable() {
        // Cancelled first so no repeating task runs during or after the final save.
        Bukkit.getScheduler().cancelTasks(this);
        // Saves the whole ItemStatus object, so any leak change still unsaved is written along
        // with the counts.
        saveCraftCounts();
        if (faststatsContext != null) faststatsContext.shutdown();
    }

    /**
     * Removes both the memory entry and the leaks.<MATERIAL> key, then saves ItemStatus.yml at
     * once.
     */
    public void clearLeakedCoords(Material mat) {
        leakedCoordsMap.remove(mat);
        itemStatusConfig.set("leaks." + mat.name(), null);
        saveItemsConfig();
    }

    /**
     * Initializes and loads the data files (LimitedItems.yml and ItemStatus.yml).
     */
    private void setupDataFiles() {
        // LimitedItems.yml: Stores the limited item list and max limits.
        limitedItemsFile = new File(getDataFolder(), "LimitedItems.yml");
        // saveResource copies the bundled default only when the file is missing; an existing file
        // is left as it is.
        if (!limitedItemsFile.exists()) saveResource("LimitedItems.yml", false);
        limitedItemsConfig = YamlConfiguration.loadConfiguration(limitedItemsFile);

        itemStatusFile = new File(getDataFolder(), "ItemStatus.yml");
        // ItemStatus.yml starts empty; if creation fails the error is logged and loading continues
        // with an empty configuration.
        if (!itemStatusFile.exists()) {
            try {
                itemStatusFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe(() -> "Failed to create ItemStatus.yml: " + e.getMessage());
                ERROR_TRACKER.trackError(e);
            }
        }
        itemStatusConfig = YamlConfiguration.loadConfiguration(itemStatusFile);
    }

    public File getItemStatusFile() {
        return itemStatusFile;
    }

    public YamlConfiguration getItemStatusConfig() {
        return itemStatusConfig;
    }

    public boolean isItemTagged(ItemStack item) {
        // Items without meta can't carry the PDC mark, so a plain stack is never tagged.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta()
                .getPersistentDataContainer()
                .has(limitedItemKey, PersistentDataType.INTEGER);
    }

    /**
     * Whether the item is one of this plugin's own screen items, marked with the GUI key.
     */
    public boolean isGuiItem(ItemStack item) {
        // Screen items carry a BYTE under the GUI key; stacks without meta are never screen items.
        if (item == null || guiItemKey == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(guiItemKey, PersistentDataType.BYTE);
    }

    /**
     * Mutates the given stack: its meta is edited and set back, so callers pass the stack, or a
     * clone, they want marked.
     */
    public void tagAsLimited(ItemStack item) {
        // Air has no meta to hold the mark.
        if (item == null || item.getType() == Material.AIR) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // Mark in the PDC
        meta.getPersistentDataContainer().set(limitedItemKey, PersistentDataType.INTEGER, 1);

        // Existing lore is flattened to strings so the marker line can be compared as text; the
        // marker includes its color code, so a plain "[LIMITED]" line would not match.
        List<String> lore = meta.hasLore() ? TextUtil.plainLore(meta.lore()) : new ArrayList<>();
        // Add [LIMITED] only once
        if (!lore.contains(ChatColor.LIGHT_PURPLE + "[LIMITED]")) {
            lore.add(ChatColor.LIGHT_PURPLE + "[LIMITED]");
        }
        meta.lore(TextUtil.compLore(lore));

        item.setItemMeta(meta);

        if (debugEnabled) {
            getLogger().info(() -> "[DEBUG] Tagged item: " + item.getType());
        }
    }

    /**
     * Stored leaks have only coordinates, so each gets the load time as its timestamp and its
     * expiry clock restarts at every enable; keys that are not material names are skipped.
     */
    private void loadLeakedCoords() {
        if (!itemStatusConfig.contains("leaks")) return;

        ConfigurationSection leaksSection = itemStatusConfig.getConfigurationSection("leaks");
        if (leaksSection == null) return;

        for (String key : leaksSection.getKeys(false)) {
            try {
                Material mat = Material.valueOf(key);
                String coords = leaksSection.getString(key);
                if (coords != null) {
                    leakedCoordsMap.put(mat, new LeakData(coords, System.currentTimeMillis()));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Loads configuration settings and max limits from LimitedItems.yml.
     */
    public void loadConfig() {
        // Re-reads the file, so edits made directly to LimitedItems.yml are picked up; the
        // in-memory maps are then rebuilt from scratch.
        limitedItemsConfig = YamlConfiguration.loadConfiguration(limitedItemsFile);
        limitedItems.clear();
        guiItemInfos.clear();

        // Clear old settings before reloading.
        itemOptions.clear();

        debugEnabled = limitedItemsConfig.getBoolean("options.debug", false);

        // Load the limits for each listed material.
        ConfigurationSection section = limitedItemsConfig.getConfigurationSection("limited-items");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                try {
                    // Keys are uppercased, so "diamond_sword" and "DIAMOND_SWORD" both work; an
                    // unknown name throws and is logged by the outer catch.
                    Material mat = Material.valueOf(key.toUpperCase());
                    ConfigurationSection itemSection = section.getConfigurationSection(key);
                    // A key whose value is not a section, such as a bare number, is replaced by an
                    // empty section and then filled with defaults below.
                    if (itemSection == null) itemSection = section.createSection(key);

                    // --- Normalize / repair missing keys (one-time heal) ---
                    boolean changed = false;

                    // Each missing key gets a default and flags the section for saving; existing
                    // values are never overwritten here.
                    if (!itemSection.contains("limit")) {
                        itemSection.set("limit", 1);
                        changed = true;
                    }
                    if (!itemSection.contains("per-player-limit")) {
                        itemSection.set("per-player-limit", -1);
                        changed = true;
                    }
                    if (!itemSection.contains("block-ender")) {
                        itemSection.set("block-ender", false);
                        changed = true;
                    }
                    if (!itemSection.contains("chest-timer")) {
                        itemSection.set("chest-timer", -1);
                        changed = true;
                    }
                    if (!itemSection.contains("slot")) {
                        itemSection.set("slot", "auto"); // auto-fill later
                        changed = true;
                    }
                    if (!itemSection.contains("page")) {
                        itemSection.set("page", "auto"); // auto-fill later
                        changed = true;
                    }
                    // Effects may be absent -> no action required

                    int limit = itemSection.getInt("limit", 1);
                    // A limit of -1 means unlimited in isCraftingAllowed, getRemainingGlobalLimit
                    // and the message logic.
                    limitedItems.put(mat, limit);

                    boolean blockEnder = itemSection.getBoolean("block-ender", false);
                    // Read as a string so both "-1" and duration text such as "2h" reach
                    // parseDuration.
                    String timerRaw = itemSection.getString("chest-timer", "-1");

                    List<EffectData> effects = new ArrayList<>();
                    // Effects are a list of maps with type and amplifier; a malformed list is
                    // logged and the item keeps the effects parsed before the failure.
                    if (itemSection.isList("effects")) {
                        try {
                            for (Map<?, ?> entry : itemSection.getMapList("effects")) {
                                Object typeObj = entry.get("type");
                                Object ampObj = entry.get("amplifier");

                                if (typeObj == null) continue;

                                String name = String.valueOf(typeObj).toUpperCase(Locale.ROOT);
                                // Names map to minecraft:<lowercased name>, so "SPEED" looks up
                                // minecraft:speed; unknown names are warned about and skipped.
                                PotionEffectType petype = Registry.EFFECT.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));

                                if (petype == null) {
                                    getLogger().warning(() ->
                                            "[ItemCap] Unknown effect type '" + name + "' for item " + mat.name()
                                    );
                                    continue;
                                }

                                // A missing or non-numeric amplifier stays 0 and is therefore
                                // skipped below.
                                int amp = 0;
                                if (ampObj != null) {
                                    try {
                                        amp = Integer.parseInt(String.valueOf(ampObj));
                                    } catch (NumberFormatException ignored) {
                                    }
                                }

                                // -1 is held as Integer.MAX_VALUE in memory; setItemLimit turns it
                                // back into -1 when writing, so the value round-trips.
                                if (amp == -1) {
                                    amp = Integer.MAX_VALUE; // infinite (for logic)
                                } else if (amp == 0) {
                                    continue; // treat 0 as "no effect".
                                }

                                effects.add(new EffectData(petype, amp));
                            }
                        } catch (Exception e) {
                            getLogger().warning(() ->
                                    "[ItemCap] Failed to parse effects for " + mat.name() + ": " + e.getMessage()
                            );
                            ERROR_TRACKER.trackError(e);
                        }
                    }


                    // ---- Slot (auto-fill if missing / empty) ----
                    int slot = -1;
                    // "auto" is a string, so isInt is false and slot stays -1. Example: slot 10
                    // becomes index 9; slot 46 becomes 45, outside 0..44, and falls back to -1.
                    if (itemSection.isInt("slot")) {
                        int rawSlot = itemSection.getInt("slot");
                        slot = rawSlot - 1;
                        if (slot < 0 || slot >= 45) {
                            slot = -1;
                        }
                    }

                    // ---- Page (auto-fill if missing / empty) ----
                    int page = 0;
                    if (itemSection.isInt("page")) {
                        // Example: page 3 becomes index 2; page 0 or a negative page clamps to 0;
                        // "auto" leaves 0.
                        page = Math.max(0, itemSection.getInt("page", 1) - 1); // 1-based -> 0-based
                    }

                    int perPlayerLimit = itemSection.getInt("per-player-limit", -1);
                    // parseDuration turns the timer text into ms, e.g. "30m" into 1,800,000 and
                    // "-1" into -1.
                    itemOptions.put(mat, new ItemOptions(
                            blockEnder,
                            parseDuration(timerRaw),
                            slot,
                            page,
                            perPlayerLimit,
                            effects
                    ));
                    guiItemInfos.put(mat, new GuiItemInfo(mat, slot, page));

                    // Persist any healed/filled values
                    if (changed) {
                        // Saved once per healed item, so a file with several incomplete items is
                        // written several times in one load.
                        try {
                            limitedItemsConfig.save(limitedItemsFile);
                            getLogger().info(() -> "[ItemCap] Repaired missing fields for item: " + mat.name());
                        } catch (IOException e) {
                            getLogger().severe(() -> "Failed to save LimitedItems.yml while healing: " + e.getMessage());
                            ERROR_TRACKER.trackError(e);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    getLogger().warning(() -> "Invalid material in config: " + key);
                }
            }
        }
        // Clears and refills crafted counts from ItemStatus.yml, discarding any in-memory count
        // not yet saved.
        loadCraftCounts();
    }

    /**
     * Parses duration from string with formats like "10d", "5h", "30m", "45s".
     * Combined formats are acceptable (e.g., "1d12h5m").
     *
     * @param input Duration string
     * @return ms fully translated (day/hour/minute/second).
     */
    public long parseDuration(String input) {
        // Null, blank or "-1" means disabled and "0" means zero; both skip the pattern scan.
        if (input == null || input.trim().isEmpty() || input.equalsIgnoreCase("-1")) return -1L;
        if (input.equalsIgnoreCase("0")) return 0L;

        long totalMillis = 0;
        // Each number-unit pair is matched on its own and text between pairs is ignored: "1d12h5m"
        // gives 86,400,000 + 43,200,000 + 300,000 = 129,900,000 ms, and "5 x 3m" counts only the
        // 3m.
        Pattern p = Pattern.compile("(\\d+)([dhms])"); // only supports d h m s
        Matcher m = p.matcher(input.toLowerCase(Locale.ROOT));

        while (m.find()) {
            // A digit run too long for a long makes parseLong throw NumberFormatException to the
            // caller.
            long val = Long.parseLong(m.group(1));
            String unit = m.group(2);

            switch (unit) {
                case "w" -> totalMillis += val * 7 * 24 * 60 * 60 * 1000L;
                case "d" -> totalMillis += val * 24 * 60 * 60 * 1000L;
                case "h" -> totalMillis += val * 60 * 60 * 1000L;
                case "m" -> totalMillis += val * 60 * 1000L;
                case "s" -> totalMillis += val * 1000L;
            }
        }

        // Text with no number-unit pair, such as "abc", yields 0 with a warning rather than -1.
        if (totalMillis == 0) {
            getLogger().warning(() -> "Parsed duration '" + input + "' is 0 ms. Did you mistype the format?");
        }

        return totalMillis;
    }

    /**
     * Display form of a millisecond duration: negative shows "Disabled", and each nonzero unit is
     * appended largest first.
     */
    public String formatDuration(long ms) {
        if (ms < 0) return "Disabled";
        if (ms == 0) return "0s";

        // Any part below a full second is dropped, so 1 to 999 ms give an empty string. Example:
        // 129,900,000 ms is 129,900 s = 1 day, 12 hours, 5 minutes, giving "1d12h5m".
        long seconds = ms / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d");
        if (hours > 0) sb.append(hours).append("h");
        if (minutes > 0) sb.append(minutes).append("m");
        if (seconds > 0) sb.append(seconds).append("s");
        return sb.toString();
    }

    /**
     * Checks if the specified item type is in the limited list.
     */
    public boolean isItemLimited(Material mat) {
        return limitedItems.containsKey(mat);
    }

    public Set<Material> getLimitedItems() {
        // Returns the map's live key view, so it reflects later changes, and removing through it
        // would drop limits.
        return limitedItems.keySet();
    }

    public GuiItemInfo getGuiItemInfo(Material mat) {
        // The fallback is not stored; slot -1 and page 0 mean auto placement on the first page.
        return guiItemInfos.getOrDefault(mat, new GuiItemInfo(mat, -1, 0));
    }

    /**
     * Determines if crafting an additional 'amount' of this item is allowed.
     */
    public boolean isCraftingAllowed(Material mat, int amount) {
        // Checks run in order: unlisted material, system toggle, then unlimited. Example: limit 5
        // with 4 crafted allows amount 1 (5 ≤ 5) and refuses amount 2 (6 > 5).
        if (!limitedItems.containsKey(mat)) return true; // If not limited, crafting is always allowed.
        if (!isSystemEnabled("global-limit-checks")) return true;
        int limit = limitedItems.get(mat);
        if (limit == -1) return true; // -1 means unlimited crafting.
        int current = craftedCounts.getOrDefault(mat, 0);
        return (current + amount) <= limit; // Allowed if not exceeding limit.
    }

    public ItemOptions getOptions(Material mat) {
        // Default means no ender block, timer disabled, auto slot, first page, no per-player limit
        // and no effects; it is not stored, so changes to it are lost unless setOptions is called.
        return itemOptions.getOrDefault(mat, new ItemOptions(false, -1L, -1, 0, -1, new ArrayList<>()));
    }

    public void setOptions(Material mat, ItemOptions options) {
        itemOptions.put(mat, options);
    }

    public List<EffectData> getEffects(Material mat) {
        return getOptions(mat).getEffects();
    }

    /**
     * Appends to the list held in the options object, then stores that object so a default from
     * getOptions is kept; nothing is written to file here, setItemLimit does that.
     */
    public void addEffectToItem(Material mat, EffectData effect) {
        ItemOptions opts = getOptions(mat);
        opts.getEffects().add(effect);
        setOptions(mat, opts);
        String effectKey = effect.getType().getKey().getKey().toUpperCase(Locale.ROOT);
        getLogger().info(() -> "Effect " + effectKey + " added to " + mat.name());
    }

    public void removeEffect(Material mat, String effectName) {
        List<EffectData> effects = getOptions(mat).getEffects();

        // Removes every effect whose key name matches ignoring case, so "SPEED" removes
        // minecraft:speed; the list is changed in place and nothing is written to file.
        effects.removeIf(e -> e.getType().getKey().getKey().equalsIgnoreCase(effectName));
        setOptions(mat, getOptions(mat));
    }

    /**
     * Writes the flag to file, then loadConfig rebuilds every item's options, so the in-memory
     * flag comes from the saved value.
     */
    public void setBlockEnder(Material mat, boolean value) {
        String path = "limited-items." + mat.name();
        ConfigurationSection itemSection = limitedItemsConfig.getConfigurationSection(path);
        if (itemSection == null)
            itemSection = limitedItemsConfig.createSection(path);

        itemSection.set("block-ender", value);

        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        loadConfig();
    }

    public String getMessageLimitReached(Material mat, Player player) {
        // Null when the message is missing or disabled, and callers must check for that; %player%
        // and %item_name% are filled in.
        String msg = getOptionalMessage("messages.errors.limit-reached");
        if (msg == null) return null;
        return formatMessage(msg, player, mat, null, null);
    }

    public void debug(Supplier<String> msg) {
        // Takes a Supplier so the message text is built only when debug is on.
        if (debugEnabled) getLogger().info(() -> "[DEBUG] " + msg.get());
    }

    /**
     * Lists online names under the tag-player prompt so the admin can pick a target.
     */
    private void sendOnlinePlayerHelper(Player p) {
        List<String> names = new ArrayList<>();
        for (Player on : Bukkit.getOnlinePlayers()) names.add(on.getName());
        if (names.isEmpty()) {
            p.sendMessage(ChatColor.GRAY + "No players are currently online.");
        } else {
            p.sendMessage(ChatColor.GRAY + "Online: " + String.join(", ", names));
        }
    }


    public void reloadPlugin() {
        // reloadConfig rereads config.yml and loadConfig rereads LimitedItems.yml and crafted
        // counts; translations and the leak deletion time are read only in onEnable.
        reloadConfig();
        loadConfig();

        try {
            // Old listeners are unregistered before new menus are built so stale instances stop
            // receiving events; any failure here is ignored and the reload continues.
            if (limiterGUI != null) HandlerList.unregisterAll(limiterGUI);
            if (adminEditGUI != null) HandlerList.unregisterAll(adminEditGUI);
            if (adminMenuGUI != null) HandlerList.unregisterAll(adminMenuGUI);
        } catch (Exception ignored) {
        }

        // ConfirmGUI and the GUI manager keep their instances; only the limiter menu is registered
        // again as a listener, matching onEnable.
        limiterGUI = new LimiterGUI(this);
        adminEditGUI = new AdminEditGUI(this);
        itemSettingsGUI = new ItemSettingsGUI(this);
        effectMenu = new EffectMenu(this);
        adminMenuGUI = new AdminMenuGUI(this);
        systemsGUI = new SystemsGUI(this);

        getServer().getPluginManager().registerEvents(limiterGUI, this);

        getLogger().info("[ItemCap] Plugin reloaded (config and GUIs).");
    }

    public void reloadPlugin(CommandSender sender) {
        reloadPlugin(); // Does the actual reload work
        sender.sendMessage(ChatColor.GREEN + tr("system.reloaded"));
    }

    public void startChatEdit(Player p, Material mat, String type) {
        startChatEdit(p, mat, type, null);
    }

    public void startChatEdit(Player p, Material mat, String type, String extra) {
        // Stored before the prompt so the next chat line is captured; closing the inventory lets
        // the player type.
        pendingEdits.put(p.getUniqueId(), new PendingEdit(mat, type, extra));
        switch (type.toLowerCase()) {
            case "limit" -> {
                p.closeInventory();
                p.sendMessage(ChatColor.YELLOW + tr("edit.limit").replace("%item%", mat.name()));
            }
            case "chest-timer" -> {
                p.closeInventory();
                p.sendMessage(ChatColor.YELLOW + tr("edit.chest-timer").replace("%item%", mat.name()));
            }
            case "add-effect" -> {
                // Case 1: the user already chose the effect by clicking it in the menu.
                if (extra != null) {
                    p.closeInventory();
                    // Just ask for amplifier
                    p.sendMessage(ChatColor.YELLOW + tr("edit.effect-amp")
                            .replace("%effect%", extra));
                } else {
                    // Case 2: no effect chosen yet, ask for effect and amplifier
                    p.closeInventory();
                    p.sendMessage(ChatColor.YELLOW + tr("edit.effect-generic"));
                }
            }
            // Shares the limit prompt text.
            case "per-player-limit" -> {
                p.closeInventory();
                p.sendMessage(ChatColor.YELLOW + tr("edit.limit").replace("%item%", mat.name()));
            }
            case "tag-player" -> {
                p.closeInventory();
                // Expected reply is a name and optional amount, such as "Steve 3".
                p.sendMessage(ChatColor.YELLOW + "Type: <player> [amount] (or 'cancel')");
                sendOnlinePlayerHelper(p);
            }
            // Types not listed here get a generic prompt, and handleChatEdit then rejects them as
            // unknown.
            default -> {
                p.closeInventory();
                p.sendMessage(ChatColor.YELLOW + tr("edit.generic"));
            }
        }
    }

    private void handleChatEdit(Player p,
                                PendingEdit edit,
                                String msg) {

        // Runs on the main thread. The pending edit is already removed, so every reply, valid,
        // invalid or cancel, ends the edit, and after a parse error the admin must start again.
        if (edit == null) return;

        // Matched ignoring case.
        if (msg.equalsIgnoreCase("cancel")) {
            p.sendMessage(ChatColor.RED + tr("edit.cancelled"));
            return; // just cancel the edit, don't open any GUI
        }

        try {
            switch (edit.type.toLowerCase()) {

                case "per-player-limit":
                    // A non-numeric reply throws and is reported by the NumberFormatException
                    // handler below.
                    int ppl = Integer.parseInt(msg);
                    String ppPath = "limited-items." + edit.material.name() + ".per-player-limit";
                    // Written straight to file and applied through loadConfig, which rebuilds the
                    // per-player limit in itemOptions.
                    limitedItemsConfig.set(ppPath, ppl);
                    limitedItemsConfig.save(limitedItemsFile);
                    loadConfig();
                    p.sendMessage(ChatColor.GREEN + "Per-player limit for " + edit.material.name() + " set to " + ppl);
                    getItemSettingsGUI().open(p, edit.material);
                    break;

                case "limit":
                    int limit = Integer.parseInt(msg);
                    // Current effects are passed because setItemLimit rewrites the effects list;
                    // passing none would remove them.
                    setItemLimit(edit.material, limit, getEffects(edit.material));
                    p.sendMessage(ChatColor.GREEN + tr("edit.limit-set")
                            .replace("%item%", edit.material.name())
                            .replace("%value%", String.valueOf(limit)));
                    getItemSettingsGUI().open(p, edit.material);
                    break;

                case "chest-timer":
                    // The raw text is stored as typed; the confirmation shows it next to
                    // formatDuration's reading, e.g. "90m" as "1h30m".
                    setChestTimerRaw(edit.material, msg);
                    p.sendMessage(ChatColor.GREEN + tr("edit.chest-set")
                            .replace("%item%", edit.material.name())
                            .replace("%raw%", msg)
                            .replace("%formatted%", formatDuration(parseDuration(msg))));
                    getItemSettingsGUI().open(p, edit.material);
                    break;


                case "add-effect":
                    String effectName = edit.extra;
                    // Without a menu choice the reply is "<effect> [amplifier]", e.g. "speed 2";
                    // with one, the reply is only the amplifier.
                    if (effectName == null) {
                        String[] splitted = msg.split("\\s+");
                        String typedEffect = splitted[0];
                        var effect = Registry.EFFECT.get(NamespacedKey.minecraft(typedEffect.toLowerCase(Locale.ROOT)));
                        // Amplifier 1 is used when only the effect name is typed.
                        int amp = 1;

                        if (effect == null) {
                            p.sendMessage(ChatColor.RED + tr("edit.unknown-effect")
                                    .replace("%effect%", typedEffect));
                            break;
                        }
                        if (splitted.length > 1) amp = Integer.parseInt(splitted[1]);

                        // The shown amplifier is taken before -1 becomes Integer.MAX_VALUE, so a
                        // typed "-1" still appears as "-1" in the message.
                        String ampStr = (amp == Integer.MAX_VALUE) ? "-1" : String.valueOf(amp);
                        if (amp == -1) amp = Integer.MAX_VALUE;

                        // After that conversion, 0 and values below -1 are refused, e.g. "speed 0"
                        // or "speed -3".
                        if (amp <= 0) {
                            p.sendMessage(ChatColor.RED + tr("edit.invalid-amplifier"));
                            break;
                        }

                        // The effect is added in memory, then setItemLimit with the unchanged
                        // limit writes the full effects list to LimitedItems.yml.
                        addEffectToItem(edit.material, new EffectData(effect, amp));
                        setItemLimit(edit.material, getLimit(edit.material), getEffects(edit.material));
                        String effKey = effect.getKey().getKey().toUpperCase(Locale.ROOT);
                        p.sendMessage(ChatColor.GREEN + tr("edit.effect-added")
                                .replace("%effect%", effKey)
                                .replace("%amp%", ampStr)
                                .replace("%item%", edit.material.name()));
                        getEffectMenu().open(p, edit.material);
                        break;
                    } else {
                        // The menu-chosen name is resolved the same way, and the reply must be a
                        // bare number.
                        PotionEffectType eType = Registry.EFFECT.get(NamespacedKey.minecraft(effectName.toLowerCase(Locale.ROOT)));

                        if (eType == null) {
                            p.sendMessage(ChatColor.RED + tr("edit.unknown-effect")
                                    .replace("%effect%", effectName));
                            break;
                        }
                        int ampInput = Integer.parseInt(msg);
                        String ampUi = (ampInput == Integer.MAX_VALUE) ? "-1" : String.valueOf(ampInput);

                        if (ampInput == -1) ampInput = Integer.MAX_VALUE;

                        if (ampInput <= 0) {
                            p.sendMessage(ChatColor.RED + tr("edit.invalid-amplifier"));
                            break;
                        }
                        addEffectToItem(edit.material, new EffectData(eType, ampInput));
                        setItemLimit(edit.material, getLimit(edit.material), getEffects(edit.material));
                        String effKey = eType.getKey().getKey().toUpperCase(Locale.ROOT);
                        p.sendMessage(ChatColor.GREEN + tr("edit.effect-added")
                                .replace("%effect%", effKey)
                                .replace("%amp%", ampUi)
                                .replace("%item%", edit.material.name()));
                        getEffectMenu().open(p, edit.material);
                    }
                    break;

                case "tag-player":
                    // First token is the player name, looked up among online players only; an
                    // optional second token is the amount.
                    String[] parts = msg.trim().split("\\s+");
                    Player target = Bukkit.getPlayer(parts[0]);
                    if (target == null) {
                        p.sendMessage(ChatColor.RED + "Player not found or offline.");
                        break;
                    }
                    int wanted = 1;
                    if (parts.length > 1) {
                        try {
                            // Caught here so the admin gets a specific message instead of the
                            // generic invalid-number one.
                            wanted = Integer.parseInt(parts[1]);
                        } catch (NumberFormatException ex) {
                            p.sendMessage(ChatColor.RED + "Amount must be a number.");
                            break;
                        }
                    }
                    // tagPlayerItems reports its own outcome to the admin.
                    tagPlayerItems(p, target, edit.material, wanted);
                    getItemSettingsGUI().open(p, edit.material);
                    break;


                default:
                    p.sendMessage(ChatColor.RED + tr("edit.unknown-type")
                            .replace("%type%", edit.type));
            }

        } catch (NumberFormatException ex) {
            // The exception text, which holds the offending input, is put into the message.
            p.sendMessage(ChatColor.RED + tr("edit.invalid-number")
                    .replace("%error%", ex.getMessage()));
        } catch (Exception ex) {
            // Any other failure is shown to the admin, logged and sent to the error tracker.
            p.sendMessage(ChatColor.RED + tr("edit.error")
                    .replace("%error%", ex.getMessage()));
            getLogger().warning(() -> "Error while applying admin edit: " + ex.getMessage());
            ERROR_TRACKER.trackError(ex);
        }
    }

    /**
     * Writes the item's full section to file and rebuilds its ItemOptions directly without
     * loadConfig, so in-memory crafted counts are not reread; a newly listed material starts at
     * count 0.
     */
    public void setItemLimit(Material mat, int limit, List<EffectData> effects) {
        limitedItems.put(mat, limit);
        craftedCounts.putIfAbsent(mat, 0);

        String path = "limited-items." + mat.name();
        ConfigurationSection itemSection = limitedItemsConfig.getConfigurationSection(path);
        if (itemSection == null) {
            itemSection = limitedItemsConfig.createSection(path);
        }

        itemSection.set("limit", limit);

        // Rewrites existing values or defaults so the section is complete after the first save.
        itemSection.set("block-ender", itemSection.getBoolean("block-ender", false));
        itemSection.set("chest-timer", itemSection.get("chest-timer", -1));

        // Default slot + page
        if (!itemSection.contains("slot")) {
            itemSection.set("slot", "auto");
        }

        if (!itemSection.contains("page")) {
            itemSection.set("page", "auto");
        }

        if (!itemSection.contains("per-player-limit")) {
            itemSection.set("per-player-limit", -1);
        }

        // Integer.MAX_VALUE is saved as -1, so an entry {type: SPEED, amplifier: -1} reloads as
        // infinite; a null or empty list removes the effects key.
        if (effects != null && !effects.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (EffectData e : effects) {
                int amp = e.getAmplifier();
                if (amp == Integer.MAX_VALUE) amp = -1;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("type", e.getType().getKey().getKey().toUpperCase(Locale.ROOT));
                map.put("amplifier", amp);
                list.add(map);
            }
            itemSection.set("effects", list);
        } else {
            itemSection.set("effects", null);
        }

        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        // guiItemInfos is not updated here and keeps what loadConfig last built.
        int invSlot = -1;
        if (itemSection.isInt("slot")) {
            // Same 1-based to 0-based conversion as loadConfig.
            invSlot = itemSection.getInt("slot", -1) - 1;
            if (invSlot < 0 || invSlot >= 45) invSlot = -1;
        }

        int pg = 0;
        if (itemSection.isInt("page")) {
            pg = Math.max(0, itemSection.getInt("page", 1) - 1);
        }

        int playerLimit = itemSection.getInt("per-player-limit", -1);

        itemOptions.put(mat, new ItemOptions(
                itemSection.getBoolean("block-ender", false),
                parseDuration(String.valueOf(itemSection.get("chest-timer", "-1"))),
                invSlot,
                pg,
                playerLimit,
                effects == null ? new ArrayList<>() : effects
        ));

        debug(() -> "Set new limit for " + mat + ": " + limit);
    }

    /**
     * Keeps the admin's raw text in the file; loadConfig parses it again into ms.
     */
    public void setChestTimerRaw(Material mat, String raw) {
        String path = "limited-items." + mat.name();
        ConfigurationSection sec = limitedItemsConfig.getConfigurationSection(path);
        if (sec == null) sec = limitedItemsConfig.createSection(path);

        sec.set("chest-timer", raw);

        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }
        loadConfig();
    }

    public void removeItemLimit(Material mat) {
        // Removes every trace of the material from memory first, then from both files.
        limitedItems.remove(mat);
        craftedCounts.remove(mat);
        // Saving drops the count from ItemStatus.yml too, so loadConfig does not read it back.
        saveCraftCounts();
        itemOptions.remove(mat);
        guiItemInfos.remove(mat);

        // Setting null removes the whole item section.
        limitedItemsConfig.set("limited-items." + mat.name(), null);
        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        loadConfig();
    }

    public String tr(String key) {
        return translations.get(key);
    }

    /**
     * Missing keys count as enabled, so a system is off only when explicitly set to false.
     */
    public boolean isSystemEnabled(String key) {
        return getConfig().getBoolean("systems." + key, true);
    }

    public void setSystemEnabled(String key, boolean value) {
        getConfig().set("systems." + key, value);
        // Saves config.yml at once; repeating tasks read the toggle on their next run.
        saveConfig();
        debug(() -> "System '" + key + "' set to " + value);
    }

    /**
     * Fixed list of three toggles reported to the metrics service.
     */
    private String[] getEnabledSystems() {
        List<String> enabled = new ArrayList<>();
        for (String key : new String[]{"despawn-guard", "potion-effects", "global-limit-checks"}) {
            if (isSystemEnabled(key)) enabled.add(key);
        }
        return enabled.toArray(new String[0]);
    }

    public int getRemainingGlobalLimit(Material mat) {
        // Unlisted or -1 gives Integer.MAX_VALUE. Example: limit 5 with 7 crafted gives 0, not -2.
        // The global-limit-checks toggle is not consulted.
        if (!limitedItems.containsKey(mat)) return Integer.MAX_VALUE;

        int limit = limitedItems.get(mat);
        if (limit == -1) return Integer.MAX_VALUE;

        int crafted = craftedCounts.getOrDefault(mat, 0);
        return Math.max(0, limit - crafted);
    }


    public String formatMessage(String msg,
                                Player player,
                                Material mat,
                                Integer amountLeft,
                                Integer amount) {
        if (msg == null) return null;

        // Color codes are translated before placeholders, so inserted values such as player names
        // are used as they are; null arguments leave their placeholder in the text.
        msg = ChatColor.translateAlternateColorCodes('&', msg);

        if (player != null)
            msg = msg.replace("%player%", player.getName());

        if (mat != null)
            msg = msg.replace("%item_name%", mat.name());

        if (amountLeft != null)
            msg = msg.replace("%amount_left%", String.valueOf(amountLeft));

        if (amount != null)
            msg = msg.replace("%amount%", String.valueOf(amount));

        return msg;
    }

    /**
     * Counts units, not stacks: two tagged stacks of 16 give 32.
     */
    public int countPlayerTaggedItems(Player player, Material mat) {
        int amount = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;

            if (item.getType() == mat && isItemTagged(item)) {
                amount += item.getAmount();
            }
        }
        return amount;
    }

    public boolean exceedsPerPlayerLimit(Player player, Material mat, int incoming) {
        ItemOptions options = getOptions(mat);
        int perPlayerLimit = options.getPerPlayerLimit();
        // Example: limit 3 with 2 owned exceeds for incoming 2 (4 > 3) but not for incoming 1 (3).
        if (perPlayerLimit < 0) return false; // -1 = unlimited

        int owned = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            if (item.getType() != mat) continue;
            if (!isItemTagged(item)) continue; // Ignores untagged items.
            owned += item.getAmount();
        }

        return owned + incoming > perPlayerLimit;
    }

    /**
     * Returns a message from the path only if it is present and enabled.
     * Returns null if the path is missing or set to false.
     */
    public String getOptionalMessage(String path) {
        // A missing path gives null.
        if (!getConfig().contains(path)) return null;

        Object raw = getConfig().get(path);
        // Boolean false disables the message; true passes through and is returned as the text
        // "true".
        if (raw instanceof Boolean bool) {
            if (!bool) return null;
        }
        String str = String.valueOf(raw);
        // A string "false" in any case disables the message too.
        if (str.equalsIgnoreCase("false")) return null;

        return ChatColor.translateAlternateColorCodes('&', str);
    }

    /**
     * Called hourly by the timer started in onEnable.
     */
    public void cleanupExpiredLeaks() {
        long now = System.currentTimeMillis();

        // Entries at or past leakDeletionTime are dropped, from memory and from ItemStatus.yml.
        for (Material mat : new ArrayList<>(leakedCoordsMap.keySet())) {
            // Each expired entry triggers its own save of ItemStatus.yml. Example with "1d": an
            // entry 25 hours old is removed, one 23 hours old is kept.
            if (now - leakedCoordsMap.get(mat).timestamp >= leakDeletionTime) clearLeakedCoords(mat);
        }
    }

    /**
     * Depth-first search that returns the first tagged limited material with block-ender found,
     * looking through shulker boxes (nested too) and bundles; null if there is none.
     */
    public Material findLimitedInside(ItemStack item) {
        // Example: a shulker box holding a bundle that holds a tagged block-ender item returns
        // that item's material; null slots end here.
        if (item == null) return null;

        // Direct limited item
        if (isItemLimited(item.getType()) && isItemTagged(item) && getOptions(item.getType()).isBlockEnder()) {
            return item.getType();
        }

        ItemMeta meta = item.getItemMeta();
        // Air and other items without meta cannot hold contents.
        if (meta == null) return null;

        // Recursive: Shulker Box inside Shulker Box
        if (meta instanceof BlockStateMeta bsm
                && bsm.getBlockState() instanceof ShulkerBox box) {
            for (ItemStack sub : box.getInventory().getContents()) {
                Material found = findLimitedInside(sub);
                if (found != null) return found;
            }
        }

        // Bundle
        if (meta instanceof BundleMeta bundleMeta) {
            for (ItemStack b : bundleMeta.getItems()) {
                Material found = findLimitedInside(b);
                if (found != null) return found;
            }
        }

        return null;
    }


    public String getLeakedCoords(Material mat) {
        // Null when no leak is recorded for the material.
        LeakData data = leakedCoordsMap.get(mat);
        return data == null ? null : data.coords;
    }

    public void setLeakedCoords(Material mat, String coords) {
        // Each update resets the timestamp, so expiry counts from the latest report.
        leakedCoordsMap.put(mat, new LeakData(coords, System.currentTimeMillis()));
        itemStatusConfig.set("leaks." + mat.name(), coords);
        saveItemsConfig();
    }

    public void clearAllLeakedCoords() {
        // Drops the whole leaks section in one save; crafted counts are untouched.
        leakedCoordsMap.clear();
        itemStatusConfig.set("leaks", null);
        try {
            itemStatusConfig.save(itemStatusFile);
            getLogger().info("Cleared all leaked coordinates and saved.");
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save cleared leaks in ItemStatus.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }
    }

    public void saveItemsConfig() {
        try {
            // Saves the whole ItemStatus object, crafted counts included at their current stored
            // values.
            itemStatusConfig.save(itemStatusFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save ItemStatus.yml");
            ERROR_TRACKER.trackError(e);
        }
    }

    public void saveCraftCounts() {
        // Does nothing if the data files were never set up, for example when onDisable runs after
        // an early enable failure.
        if (itemStatusConfig == null || itemStatusFile == null) return;

        // Cleared first so materials removed from craftedCounts also vanish from the file.
        itemStatusConfig.set("crafted_counts", null); // clear before saving
        craftedCounts.forEach((mat, count) ->
                itemStatusConfig.set("crafted_counts." + mat.name(), count));
        try {
            itemStatusConfig.save(itemStatusFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save ItemStatus.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }
    }

    public void loadCraftCounts() {
        if (itemStatusConfig == null) return;
        craftedCounts.clear();

        ConfigurationSection crafted = itemStatusConfig.getConfigurationSection("crafted_counts");
        // Without the section the map stays empty and every count reads as 0.
        if (crafted == null) return;

        for (String key : crafted.getKeys(false)) {
            try {
                // Any valid material name is loaded, even one not currently limited; unknown names
                // are skipped.
                Material mat = Material.valueOf(key.toUpperCase(Locale.ROOT));
                int count = crafted.getInt(key);
                craftedCounts.put(mat, count);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public int getCrafted(Material mat) {
        return craftedCounts.getOrDefault(mat, 0);
    }

    public int getLimit(Material mat) {
        // 0 for unlisted materials, which differs from -1, meaning unlimited.
        return limitedItems.getOrDefault(mat, 0);
    }

    /**
     * Increments the crafted count of the specified item by the given amount.
     */
    public void markCrafted(Material mat, int amount, Player player) {
        // While the system is off nothing is counted and no message is sent, so counts don't rise
        // during that time.
        if (!isSystemEnabled("global-limit-checks")) return;
        if (!limitedItems.containsKey(mat)) return;

        int before = craftedCounts.getOrDefault(mat, 0);
        int newCount = before + amount;

        craftedCounts.put(mat, newCount);
        // Saved on every call so a later loadConfig, which rereads the file, keeps the increment.
        saveCraftCounts();

        int limit = limitedItems.getOrDefault(mat, 1);
        int remaining = (limit == -1) ? -1 : limit - newCount;
        if (limit != -1) debug(() -> "Marked crafted: " + mat + " x" + amount
                + " | Total: " + newCount + "/" + limit
                + " | Remaining: " + remaining);

        if (limit == -1) return; // Unlimited

        String path;
        // Example: limit 3 with 2 before and amount 1 leaves 0 and uses last; limit 5 with 1
        // before and amount 1 leaves 3 and uses unique; amount 2 uses normal. Remaining below 0
        // also picks normal.
        if (remaining == 0) {
            path = "messages.crafted.last"; // limit reached
        } else if (amount == 1) {
            path = "messages.crafted.unique"; // 1 of 1 crafted
        } else {
            path = "messages.crafted.normal"; // generic crafted message
        }

        String msg = getOptionalMessage(path);
        if (msg != null) {
            // Sent through the server audience, reaching every online player and the console.
            Bukkit.getServer().sendMessage(
                    TextUtil.comp(
                            formatMessage(msg, player, mat, remaining, amount)
                    )
            );
        }
    }

    /**
     * Decrements the crafted count of the specified item by the given amount (if item is destroyed).
     */
    public void markDestroyed(ItemStack item) {
        if (!isSystemEnabled("global-limit-checks")) return;
        if (item == null) return;

        Material mat = item.getType();
        if (!isItemLimited(mat)) return;

        // The whole stack amount is subtracted and clamped: 2 counted minus a stack of 5 gives 0.
        int amount = item.getAmount();
        int current = craftedCounts.getOrDefault(mat, 0);
        int newCount = Math.max(0, current - amount);
        craftedCounts.put(mat, newCount);
        saveCraftCounts();

        int maxLimit = getLimit(mat);
        int remaining = (maxLimit == -1) ? -1 : maxLimit - newCount;

        if (maxLimit != -1) debug(() -> "Marked destroyed: " + mat + " x" + amount
                + " | Total: " + newCount + "/" + maxLimit
                + " | Remaining: " + remaining);

        if (maxLimit == -1) return;

        String path;
        // A limit of 1 is checked first, so unique items always use the unique message whatever
        // the amount.
        if (maxLimit == 1)
            path = "messages.destroyed.unique"; // Unique item
        else if (amount == 1)
            path = "messages.destroyed.despawn"; // 1 of many destroyed
        else
            path = "messages.destroyed.normal"; // generic destruction messages

        String msg = getOptionalMessage(path);
        if (msg != null) {
            // No player is passed, so a %player% placeholder stays in the text.
            Bukkit.getServer().sendMessage(
                    TextUtil.comp(
                            formatMessage(msg, null, mat, remaining, amount)
                    )
            );
        }
    }

    /**
     * Tags untagged stacks already in the target's inventory, up to the request, the remaining
     * global room and the player's room, then counts them through markCrafted; returns the number
     * tagged, or 0 when refused.
     */
    public int tagPlayerItems(CommandSender admin, Player target, Material mat, int requested) {
        if (!isItemLimited(mat)) {
            admin.sendMessage(ChatColor.RED + "That item is not limited.");
            return 0;
        }
        if (requested <= 0) {
            admin.sendMessage(ChatColor.RED + "Amount must be greater than 0.");
            return 0;
        }

        int remainingGlobal = getRemainingGlobalLimit(mat);
        if (remainingGlobal <= 0) {
            admin.sendMessage(ChatColor.RED + "Global limit for " + mat.name() + " is already reached (" + getCrafted(mat) + "/" + getLimit(mat) + ").");
            return 0;
        }

        ItemOptions options = getOptions(mat);
        int perPlayerLimit = options.getPerPlayerLimit();
        int ownedTagged = countPlayerTaggedItems(target, mat);

        // Example: requested 10, remaining global 4, per-player limit 3 with 1 owned: min(10, 4) =
        // 4, 3 - 1 = 2, so 2 are tagged.
        int allowedByGlobal = Math.min(requested, remainingGlobal);
        int allowedByPlayer = (perPlayerLimit < 0) ? Integer.MAX_VALUE : Math.max(0, perPlayerLimit - ownedTagged);
        int finalAmount = Math.min(allowedByGlobal, allowedByPlayer);

        if (finalAmount <= 0) {
            admin.sendMessage(ChatColor.RED + "No room to tag more " + mat.name() + " for " + target.getName() + " (limit already reached for that player).");
            return 0;
        }

        int taggedThisTime = 0;
        ItemStack[] contents = target.getInventory().getContents();

        // Stops once finalAmount units are tagged; already tagged stacks are skipped.
        for (int i = 0; i < contents.length && taggedThisTime < finalAmount; i++) {
            ItemStack stack = contents[i];
            if (stack == null) continue;
            if (stack.getType() != mat) continue;
            if (isItemTagged(stack)) continue;

            int needed = finalAmount - taggedThisTime;
            int fromStack = Math.min(stack.getAmount(), needed);

            // A stack of 5 with 2 needed: a tagged clone of 2 is made and the slot keeps 3
            // untagged; the tagged part goes back through addItem, so it may merge with another
            // tagged stack or land in another slot.
            ItemStack taggedPart = stack.clone();
            taggedPart.setAmount(fromStack);
            tagAsLimited(taggedPart);

            int remainder = stack.getAmount() - fromStack;
            if (remainder <= 0) {
                target.getInventory().setItem(i, null);
            } else {
                target.getInventory().setItem(i, withAmount(stack, remainder));
            }

            Map<Integer, ItemStack> leftover = target.getInventory().addItem(taggedPart);
            // With a full inventory the overflow is dropped at the target's feet rather than lost.
            for (ItemStack overflow : leftover.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), overflow);
            }

            // Re-read because addItem may have changed slots, including ones not yet visited.
            contents = target.getInventory().getContents();
            taggedThisTime += fromStack;
        }

        if (taggedThisTime <= 0) {
            admin.sendMessage(ChatColor.RED + target.getName() + " doesn't have any untagged " + mat.name() + " to tag.");
            return 0;
        }

        // markCrafted returns without counting while global-limit-checks is off, but the tags stay
        // applied.
        markCrafted(mat, taggedThisTime, target);

        admin.sendMessage(ChatColor.GREEN + "Tagged " + taggedThisTime + "x " + mat.name() + " for " + target.getName() + ".");
        target.sendMessage(ChatColor.YELLOW + "An admin manually tagged " + taggedThisTime + "x " + mat.name() + " in your inventory as limited.");
        int finalTagged = taggedThisTime;
        debug(() -> "Admin " + admin.getName() + " manually tagged " + finalTagged + "x " + mat.name() + " for " + target.getName());

        return taggedThisTime;
    }

    private ItemStack withAmount(ItemStack base, int amount) {
        // The clone keeps the meta, so the remainder stays untagged like the original.
        ItemStack copy = base.clone();
        copy.setAmount(amount);
        return copy;
    }

    /**
     * Resets the crafted count of one item back to zero and forgets its leaked coordinates.
     */
    public void resetCraftCount(Material mat) {
        // The entry is kept at 0 rather than removed.
        craftedCounts.put(mat, 0);
        leakedCoordsMap.remove(mat);
        itemStatusConfig.set("leaks." + mat.name(), null);
        // One save writes both the zero count and the cleared leak key, since both live in
        // itemStatusConfig.
        saveCraftCounts();
        debug(() -> "Reset item data for: " + mat);
    }

    public void resetAllCraftCounts() {
        // copy the keys first to avoid a ConcurrentModificationException
        for (Material m : new ArrayList<>(craftedCounts.keySet())) {
            // Entries stay in the map at 0, so every material keeps a crafted_counts line in the
            // file.
            craftedCounts.put(m, 0);
        }
        saveCraftCounts();
        debug(() -> "Reset all craft counts.");
    }

    public AdminMenuGUI getAdminMenuGUI() {
        return adminMenuGUI;
    }

    public SystemsGUI getSystemsGUI() {
        return systemsGUI;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public ConfirmGUI getConfirmGUI() {
        return confirmGUI;
    }

    public AdminEditGUI getAdminEditGUI() {
        return adminEditGUI;
    }

    public ItemSettingsGUI getItemSettingsGUI() {
        return itemSettingsGUI;
    }

    public EffectMenu getEffectMenu() {
        return effectMenu;
    }

    public void reloadLimiterGUI() {
        // The old instance is unregistered first so only the new one receives events.
        if (limiterGUI != null) HandlerList.unregisterAll(limiterGUI);
        limiterGUI = new LimiterGUI(this);
        Bukkit.getPluginManager().registerEvents(limiterGUI, this);
    }

    public void checkServerCompatibility() {
        String serverName = Bukkit.getName().toLowerCase(Locale.ROOT);
        // The server name must contain paper or purpur, otherwise warnings are logged.
        if (!serverName.contains("paper") && !serverName.contains("purpur")) {
            getLogger().warning(() -> "[ItemCap] Unsupported server type detected: " + Bukkit.getName());
            getLogger().warning("[ItemCap] This plugin is tested only on Paper/Purpur 1.19.4+.");
        }
        String mcVersionRaw;
        try {
            // getMinecraftVersion is Paper-specific; where it fails, the Throwable catch falls
            // back to the text before the first hyphen of getBukkitVersion.
            mcVersionRaw = Bukkit.getServer().getMinecraftVersion();
        } catch (Throwable t) {
            mcVersionRaw = Bukkit.getBukkitVersion().split("-")[0];
        }

        try {
            String[] parts = mcVersionRaw.split("\\.");
            int first = Integer.parseInt(parts[0]);
            // A first number of 20 or more is accepted outright.
            if (first >= 20) return;

            int major = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int minor = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

            // Example: "1.19.2" gives major 19 and minor 2 and logs an error; "1.19.4" and
            // "1.20.1" pass. Only a log line results, and the plugin keeps enabling.
            if (major < 19 || (major == 19 && minor < 4)) {
                getLogger().severe("[ItemCap] Your server version is too old. Requires 1.20.0 or newer.");
            }
        } catch (Exception e) {
            // Copied into an effectively final local so the lambda below can use it; non-numeric
            // parts give this warning.
            String parsedVersionForLog = mcVersionRaw;
            getLogger().warning(() -> "[ItemCap] Could not parse server version: " + parsedVersionForLog);
        }
    }
}
