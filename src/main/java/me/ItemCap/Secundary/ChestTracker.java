/*
 * Tracks tagged, limited items put into chests, barrels and shulker boxes, and once a per-material
 * delay has passed it broadcasts an approximate area around any container that still holds such an
 * item. Click, hopper-move and shulker-place events call startChestTimer. It records an expiry per
 * location and material in chestTimers, schedules a one-shot task kept in activeTasks, and writes
 * every timer under "chests" in the shared status YAML. Taking the last tagged item of a type out
 * cancels that task and clears its leak coordinates. Construction reschedules unexpired saved
 * timers. Ender chest clicks are instead cancelled when a limited item is involved.
 */
package me.ItemCap.Secundary;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import me.ItemCap.ItemCap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestTracker implements Listener {

    private final ItemCap plugin;
    /**
     * Expiry in epoch milliseconds per container location and material; saveToFile writes exactly
     * this map, so removing an entry here drops it from the file on the next save.
     */
    private final Map<Location, Map<Material, Long>> chestTimers = new HashMap<>();
    /**
     * Pending leak task per getTaskKey string; scheduling the same location and material again
     * cancels and replaces the earlier task.
     */
    private final Map<String, BukkitRunnable> activeTasks = new HashMap<>();
    private final YamlConfiguration statusConfig;
    private final File statusFile;
    private final Random random = new Random();

    /**
     * statusConfig is the plugin's own YAML object, so saveToFile writes into the same
     * configuration the plugin holds; loadPersistedData runs last, after both fields are set.
     */
    public ChestTracker(ItemCap plugin) {
        this.plugin = plugin;
        this.statusFile = plugin.getItemStatusFile();
        this.statusConfig = plugin.getItemStatusConfig();
        loadPersistedData();
    }

    /**
     * Reads entries of the form chests.<locKey>.<MATERIAL>.expiry. Expired entries are neither
     * stored nor rescheduled, so the next saveToFile removes them from the file. Unknown material
     * names are logged and skipped.
     */
    private void loadPersistedData() {
        if (!plugin.isSystemEnabled("chest-leak-timer")) return;
        if (!statusConfig.contains("chests")) return;
        for (String locKey : statusConfig.getConfigurationSection("chests").getKeys(false)) {
            Location loc = parseLocation(locKey);
            // A timer in a world that is not loaded cannot be checked or saved, so it is dropped.
            if (loc.getWorld() == null) continue;
            ConfigurationSection section = statusConfig.getConfigurationSection("chests." + locKey);
            for (String matName : section.getKeys(false)) {
                try {
                    Material mat = Material.valueOf(matName.toUpperCase());
                    long expiry = section.getLong(matName + ".expiry");
                    if (System.currentTimeMillis() < expiry) {
                        chestTimers.computeIfAbsent(loc, l -> new HashMap<>()).put(mat, expiry);
                        scheduleLeakCheck(loc, mat, expiry);
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning(() -> "Invalid material in chest: " + matName);
                }
            }
        }
    }

    /**
     * Cancelling first keeps at most one task per location and material.
     */
    private void scheduleLeakCheck(Location loc, Material mat, long expiry) {
        cancelLeakTask(loc, mat);
        // For 2001 ms left, (2001 + 49) / 50 = 41 ticks, rounding up; an expiry already passed
        // gives a negative value that max raises to 1.
        long delayMillis = expiry - System.currentTimeMillis();
        // Convert the remaining milliseconds to server ticks (50 ms each), at least one tick
        long delayTicks = Math.max(1, (delayMillis + 49) / 50);
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // Both branches remove the timer entry and save, so each scheduled check fires
                // once.
                Inventory inv = getContainerInventory(loc);
                // A tagged item of type mat in the container triggers the leak; a block that is no
                // longer a container skips it.
                if (inv != null && hasLimitedItems(inv, mat, -1)) {
                    broadcastLeak(loc, mat);
                    Map<Material, Long> map = chestTimers.get(loc);
                    if (map != null) {
                        map.remove(mat);
                        if (map.isEmpty()) chestTimers.remove(loc);
                    }
                    activeTasks.remove(getTaskKey(loc, mat));
                    saveToFile();
                } else {
                    plugin.debug(() -> "[DEBUG] Leak skipped for " + locToString(loc) + " (no limited items)");
                    Map<Material, Long> map = chestTimers.get(loc);
                    if (map != null) {
                        map.remove(mat);
                        if (map.isEmpty()) chestTimers.remove(loc);
                    }
                    saveToFile();
                }
            }
        };
        // The task is started before it is stored; both happen on the calling thread before the
        // task can run.
        task.runTaskLater(plugin, delayTicks);
        activeTasks.put(getTaskKey(loc, mat), task);
        plugin.debug(() -> "[DEBUG] Chest timer started for " + mat + " at " + locToString(loc));
    }

    private void cancelLeakTask(Location loc, Material mat) {
        BukkitRunnable task = activeTasks.remove(getTaskKey(loc, mat));
        if (task != null) {
            task.cancel();
            plugin.debug(() -> "[DEBUG] Timer cancelled for " + mat + " at " + locToString(loc));
        }
    }

    private String getTaskKey(Location loc, Material mat) {
        return loc.toString() + "|" + mat.name();
    }

    /**
     * Returns null if the world is unloaded or the block's state is no longer a Container, for
     * example after the block was broken.
     */
    private Inventory getContainerInventory(Location loc) {
        if (loc.getWorld() == null) return null;
        Block block = loc.getBlock();
        if (block.getState() instanceof Container container) {
            return container.getInventory();
        }
        return null;
    }

    /**
     * Whether the container holds a limited, tagged item of type mat outside takenSlot (-1 for
     * none), the slot whose item a click is taking out.
     */
    private boolean hasLimitedItems(Inventory inv, Material mat, int takenSlot) {
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (i != takenSlot && item != null && item.getType() == mat && plugin.isItemLimited(mat) && plugin.isItemTagged(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: a chest in chunk x = 2 gives chunkX 1, 2 or 3, so blockX lies between 16 and 63.
     * The announced area is 48 blocks wide around that point, for example -8 to 40 when blockX is
     * 16.
     */
    private void broadcastLeak(Location loc, Material mat) {
        // Pick a random point in the chest's chunk or a neighbouring one so the announced area is only approximate
        int chunkX = loc.getChunk().getX() + random.nextInt(3) - 1;
        int chunkZ = loc.getChunk().getZ() + random.nextInt(3) - 1;
        int blockX = chunkX * 16 + random.nextInt(16);
        int blockZ = chunkZ * 16 + random.nextInt(16);
        String area = String.format("%d(x) %d(z) to %d(x) %d(z)", blockX - 24, blockZ - 24, blockX + 24, blockZ + 24);
        String msg = plugin.getOptionalMessage("messages.chest-leak");
        if (msg != null) {
            // If the message is not configured, nothing is broadcast, but the area is still
            // recorded below.
            Bukkit.getServer().sendMessage(TextUtil.comp(msg.replace("%item_name%", mat.name()).replace("%coords%", area)));
        }
        // clearLeakedCoords in onInventoryClick removes this record once the item is taken out.
        plugin.setLeakedCoords(mat, area);
        plugin.debug(() -> "[DEBUG] Leak broadcasted for " + mat + " at " + locToString(loc));
    }

    /**
     * Requires a loaded world, because getWorld().getName() is called without a null check.
     */
    private String locToString(Location loc) {
        return loc.getWorld().getName() + " (" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ")";
    }

    private boolean isContainerInventory(Inventory inv) {
        return inv.getHolder() instanceof Container;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // A number-key swap on a top slot brings that slot's item into the player's inventory, so
        // while per-player checks are on it is checked against the per-player limit before any
        // container check; this applies to every inventory type.
        if (e.getClick().isKeyboardClick()) {
            int hotbarSlot = e.getHotbarButton();
            // A negative hotbar button ends the whole handler, so such keyboard clicks also skip
            // every container check below.
            if (hotbarSlot < 0) return;
            ItemStack current = e.getCurrentItem();
            if (plugin.isSystemEnabled("per-player-limit-checks") && e.getClickedInventory() == e.getView().getTopInventory()
                    && current != null && plugin.isItemLimited(current.getType()) && plugin.isItemTagged(current)) {
                int limit = plugin.getOptions(current.getType()).getPerPlayerLimit();
                // The limit is tested with the clicked stack's full amount, since the swap moves
                // all of it.
                boolean exceeds = plugin.exceedsPerPlayerLimit(player, current.getType(), current.getAmount());
                if (exceeds) {
                    e.setCancelled(true);
                    player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + limit);
                    return;
                }
            }
        }

        // Items belonging to the plugin's own GUI are ignored.
        if (plugin.isGuiItem(e.getCurrentItem())) return;

        if (e.getInventory() == null) return;
        InventoryType type = e.getInventory().getType();

        // Only these four inventory types are handled; hoppers, furnaces and others return here.
        if (type != InventoryType.CHEST && type != InventoryType.BARREL &&
                type != InventoryType.SHULKER_BOX && type != InventoryType.ENDER_CHEST) return;

        if (type == InventoryType.ENDER_CHEST) {
            if (plugin.isSystemEnabled("ender-chest-block")) handleEnderChestProtection(e, player);
            return;
        }

        // The location below comes from the Container holder, so inventories with any other holder
        // are skipped.
        if (!isContainerInventory(e.getInventory())) return;

        Inventory inv = e.getInventory();
        Location loc = ((Container) inv.getHolder()).getLocation();
        ItemStack cursor = e.getCursor();
        ItemStack current = e.getCurrentItem();

        ItemStack hotbarItem = null;
        if (e.getClick().isKeyboardClick()) {
            int hotbarSlot = e.getHotbarButton();
            // The bounds check keeps getItem from being called with a slot outside the player's
            // inventory.
            if (hotbarSlot >= 0 && hotbarSlot < player.getInventory().getSize()) {
                hotbarItem = player.getInventory().getItem(hotbarSlot);
            }
        }

        // Cursor, then shift-click from the player's inventory, then hotbar item are checked in
        // that order; the first match starts one timer and stops.
        if (cursor != null && plugin.isItemLimited(cursor.getType())
                && plugin.isItemTagged(cursor)) {
            startChestTimer(loc, cursor.getType());
            return;
        }

        // A shift-click in the player's own inventory moves current into the container, so it
        // starts a timer just like a cursor drop.
        if (e.isShiftClick() && e.getClickedInventory() != inv && current != null && plugin.isItemLimited(current.getType())
                && plugin.isItemTagged(current)) {
            startChestTimer(loc, current.getType());
            return;
        }

        if (e.getClick().isKeyboardClick() && hotbarItem != null && plugin.isItemLimited(hotbarItem.getType())
                && plugin.isItemTagged(hotbarItem)) {
            startChestTimer(loc, hotbarItem.getType());
            return;
        }

        // Taking a limited item out clears its leak coordinates and timer once the container, less
        // the item being taken, holds no tagged item of its type.
        if (current != null && plugin.isItemLimited(current.getType()) && plugin.isItemTagged(current)
                && !hasLimitedItems(inv, current.getType(), e.getClickedInventory() == inv ? e.getSlot() : -1)) {
            plugin.clearLeakedCoords(current.getType());
            Map<Material, Long> timers = chestTimers.get(loc);
            if (timers != null) {
                timers.remove(current.getType());
                if (timers.isEmpty()) chestTimers.remove(loc);
            }
            cancelLeakTask(loc, current.getType());
            saveToFile();
        }
    }

    /**
     * Keyboard clicks with a negative hotbar button have already returned in onInventoryClick, so
     * getItem here gets a valid slot number. The first source in which findLimitedInside finds a
     * material cancels the click, unless the player has the bypass permission.
     */
    private void handleEnderChestProtection(InventoryClickEvent e, Player player) {
        ItemStack[] sources = {e.getCursor(), e.getCurrentItem(),
                e.getClick().isKeyboardClick() ? player.getInventory().getItem(e.getHotbarButton()) : null};
        for (ItemStack source : sources) {
            Material limited = plugin.findLimitedInside(source);
            if (limited != null && !player.hasPermission("ItemCap.bypass.ender")) {
                e.setCancelled(true);
                String msg = plugin.getOptionalMessage("messages.ender-blocked");
                if (msg != null) {
                    msg = msg.replace("%item_name%", limited.name());
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                }
                return;
            }
        }
    }

    /**
     * A negative timer means no leak is ever scheduled. Calling this again for the same location
     * and material overwrites the expiry, so each further item added restarts the countdown.
     */
    private void startChestTimer(Location loc, Material mat) {
        if (!plugin.isSystemEnabled("chest-leak-timer")) return;
        long timer = plugin.getOptions(mat).getChestTimerMillis();
        if (timer < 0) {
            plugin.debug(() -> "[DEBUG] Timer is infinite for " + mat + ", not scheduling leak.");
            return;
        }
        long expiry = System.currentTimeMillis() + timer;
        chestTimers.computeIfAbsent(loc, k -> new HashMap<>()).put(mat, expiry);
        scheduleLeakCheck(loc, mat, expiry);
        saveToFile();
    }

    @EventHandler
    public void onInventoryMove(InventoryMoveItemEvent e) {
        // Only items pushed by hoppers, droppers or dispensers into a Container-held inventory
        // start a timer.
        if (!plugin.isSystemEnabled("chest-leak-timer")) return;
        if (!isContainerInventory(e.getDestination())) return;
        if (e.getSource().getType() == InventoryType.HOPPER || e.getSource().getType() == InventoryType.DROPPER ||
                e.getSource().getType() == InventoryType.DISPENSER) {
            ItemStack item = e.getItem();
            if (plugin.isItemLimited(item.getType()) && plugin.isItemTagged(item)) {
                Location loc = ((Container) e.getDestination().getHolder()).getLocation();
                startChestTimer(loc, item.getType());
            }
        }
    }

    @EventHandler
    public void onShulkerPlace(BlockPlaceEvent e) {
        if (!plugin.isSystemEnabled("chest-leak-timer")) return;
        // Only the first tagged limited item found in the placed box starts a timer; other
        // materials in it get none.
        if (e.getBlockPlaced().getState() instanceof ShulkerBox shulker) {
            for (ItemStack item : shulker.getInventory()) {
                if (item != null && plugin.isItemLimited(item.getType()) && plugin.isItemTagged(item)) {
                    Location loc = shulker.getLocation();
                    startChestTimer(loc, item.getType());
                    break;
                }
            }
        }
    }

    /**
     * Unlike startChestTimer, this does not check that the timer system is enabled and does not
     * save.
     */
    public void resumeTimer(Location loc, Material mat, long expiry) {
        chestTimers.computeIfAbsent(loc, k -> new HashMap<>()).put(mat, expiry);
        scheduleLeakCheck(loc, mat, expiry);
    }

    /**
     * The "chests" section is cleared and rebuilt from chestTimers, so the file always mirrors the
     * in-memory map; a failed save is only logged.
     */
    public void saveToFile() {
        statusConfig.set("chests", null);
        for (Map.Entry<Location, Map<Material, Long>> entry : chestTimers.entrySet()) {
            String locKey = locationToString(entry.getKey());
            for (Map.Entry<Material, Long> matEntry : entry.getValue().entrySet()) {
                statusConfig.set("chests." + locKey + "." + matEntry.getKey().name() + ".expiry", matEntry.getValue());
            }
        }
        try {
            statusConfig.save(statusFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save ItemStatus.yml");
        }
    }

    /**
     * Key layout is world_x_y_z; parseLocation reads the last three parts as block coordinates and
     * the rest, which may hold '_' itself, as the world.
     */
    private String locationToString(Location loc) {
        return loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
    }

    /**
     * Bukkit.getWorld returns null for an unknown or unloaded world; loadPersistedData skips such
     * a location.
     */
    public Location parseLocation(String key) {
        // Example: "world_nether_10_64_-5" splits into five parts, giving world "world_nether" and
        // block 10, 64, -5.
        String[] parts = key.split("_");
        int n = parts.length;
        return new Location(Bukkit.getWorld(String.join("_", Arrays.copyOf(parts, n - 3))), Integer.parseInt(parts[n - 3]),
                Integer.parseInt(parts[n - 2]), Integer.parseInt(parts[n - 1]));
    }
}
