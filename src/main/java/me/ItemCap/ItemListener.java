package me.ItemCap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import me.ItemCap.Secundary.ItemOptions;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Tracks tagged limited items through every way they can be placed, moved, crafted or lost, so the
 * counters in the plugin stay in step with what exists in the world.
 */
public class ItemListener implements Listener {

    private final ItemCap plugin;
    /**
     * Each value is a copy with amount 1 of the tagged item that placed the block. Entries are
     * removed on break, burn, explosion or TNT priming, so a block is returned or counted as
     * destroyed at most once.
     */
    private final Map<Block, ItemStack> placedLimitedBlocks = new HashMap<>();

    public ItemListener(ItemCap plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true when the click may add items to the player's inventory: shift and keyboard
     * clicks on a slot of the top inventory, and clicks in the player inventory while another
     * inventory is open.
     */
    private boolean isAddingToPlayerInventory(InventoryClickEvent e) {
        InventoryType top = e.getView().getTopInventory().getType();
        InventoryType clicked = e.getClickedInventory() != null ? e.getClickedInventory().getType() : null;
        // Shift and keyboard clicks move items out of the clicked inventory, so they add to the
        // player inventory only when a top slot was clicked.
        if (e.isShiftClick() || e.getClick().isKeyboardClick()) { // number key hotbar swap
            return e.getClickedInventory() == e.getView().getTopInventory();
        }
        // A click outside the window has a null clicked inventory, so this test fails for it.
        return clicked == InventoryType.PLAYER && top != InventoryType.PLAYER;
    }

    @EventHandler
    public void onHopperTransfer(InventoryMoveItemEvent e) {
        ItemStack item = e.getItem();
        if (plugin.isItemLimited(item.getType()) && !plugin.isItemTagged(item)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onHopperPickup(InventoryPickupItemEvent e) {
        ItemStack item = e.getItem().getItemStack();
        if (plugin.isItemLimited(item.getType()) && !plugin.isItemTagged(item)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // With keep-inventory nothing leaves the player, so nothing counts as destroyed.
        if (event.getKeepInventory()) return;

        Player player = event.getEntity();
        // Copies, so that each drop absorbs only as much as it holds.
        List<ItemStack> drops = event.getDrops().stream().map(ItemStack::clone).toList();

        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null || !plugin.isItemTagged(item)) continue;

            // Matching drops absorb the tagged amount, and only the part not found among the drops
            // is marked destroyed. For example, 10 tagged in the inventory with 4 similar in drops
            // marks 6 destroyed, and those 4 are used up for the next stack.
            int remaining = item.getAmount();
            for (ItemStack drop : drops) {
                if (!drop.isSimilar(item)) continue;
                int used = Math.min(remaining, drop.getAmount());
                drop.setAmount(drop.getAmount() - used);
                remaining -= used;
                if (remaining <= 0) break;
            }
            if (remaining > 0) {
                ItemStack destroyed = item.clone();
                destroyed.setAmount(remaining);
                plugin.markDestroyed(destroyed);
            }
        }
    }

    /**
     * Runs even when an earlier handler cancelled the click, so the limit message is still sent.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!plugin.isSystemEnabled("per-player-limit-checks")) return;
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // 1. Identify interactions that actually matter
        if (!isAddingToPlayerInventory(e)) return;

        // 2. HANDLE DOUBLE CLICK
        if (e.getClick() == ClickType.DOUBLE_CLICK) {
            ItemStack cursor = e.getCursor();
            if (cursor == null || cursor.getType() == Material.AIR) return;
            if (!plugin.isItemLimited(cursor.getType())) return; // limit system not applicable
            // Tagged cursor items skip the per-player check.
            if (plugin.isItemTagged(cursor)) return;

            int owned = plugin.countPlayerTaggedItems(player, cursor.getType());
            int limit = plugin.getOptions(cursor.getType()).getPerPlayerLimit();

            // A negative per-player limit means no limit, so the click goes through.
            if (limit >= 0 && owned >= limit) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + limit);
            }
            return;
        }

        // 3. STANDARD SINGLE-ITEM LOGIC (Shift/Normal)
        ItemStack moving = e.isShiftClick() ? e.getCurrentItem() : e.getCursor();
        if (moving == null || moving.getType() == Material.AIR) return;

        int owned = plugin.countPlayerTaggedItems(player, moving.getType());
        int perPlayerLimit = plugin.getOptions(moving.getType()).getPerPlayerLimit();

        int allowed;
        if (perPlayerLimit < 0) {
            allowed = moving.getAmount(); // No per-player limit
        } else {
            // The event is cancelled when more comes in than fits, never cut down to the allowed
            // amount. For example, limit 5 and owned 3 gives allowed 2, and a stack of 3 is refused.
            allowed = Math.max(0, perPlayerLimit - owned);
        }

        if (allowed < moving.getAmount()) {
            e.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
        }
    }

    /*
     * TNT priming: when a tracked TNT block turns into a primed entity (TNTPrimed), the
     * tagged ItemStack stored in placedLimitedBlocks is removed and dropped as the original item.
     */
    @EventHandler(ignoreCancelled = true)
    public void onTNTPrime(EntitySpawnEvent event) {
        if (!(event.getEntity() instanceof TNTPrimed tnt)) return;
        // Primed TNT spawns in the block it came from, so that block is the map key.
        Block block = tnt.getLocation().getBlock();
        ItemStack placed = placedLimitedBlocks.remove(block);
        if (placed == null) return;
        // The tagged item goes back to the world instead of counting as destroyed.
        block.getWorld().dropItemNaturally(block.getLocation(), placed);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!plugin.isSystemEnabled("per-player-limit-checks")) return;
        // Identify who is interacting
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // The old cursor is the stack being spread across the drag slots.
        ItemStack stack = e.getOldCursor();
        if (stack == null) return;

        int owned = plugin.countPlayerTaggedItems(player, stack.getType());
        int perPlayerLimit = plugin.getOptions(stack.getType()).getPerPlayerLimit();

        // Only the slots of the player's inventory (raw slots past the top inventory) take in
        // items, each as much as its new stack holds beyond what it held.
        int incoming = 0;
        for (Map.Entry<Integer, ItemStack> added : e.getNewItems().entrySet()) {
            if (added.getKey() < e.getView().getTopInventory().getSize()) continue;
            ItemStack before = e.getView().getItem(added.getKey());
            incoming += added.getValue().getAmount() - (before == null ? 0 : before.getAmount());
        }

        int allowed;
        if (perPlayerLimit < 0) {
            allowed = stack.getAmount();
        } else {
            allowed = Math.max(0, perPlayerLimit - owned);
        }

        if (allowed < incoming) {
            e.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
        }
    }

    @EventHandler
    public void onEntityRemove(EntityRemoveEvent event) {
        // Unloading only stores the item with its chunk, and a pickup or merge moves it into an
        // inventory or another item, so none of them counts as destroyed.
        EntityRemoveEvent.Cause cause = event.getCause();
        if (cause == EntityRemoveEvent.Cause.UNLOAD || cause == EntityRemoveEvent.Cause.PICKUP
                || cause == EntityRemoveEvent.Cause.MERGE) return;
        if (!(event.getEntity() instanceof Item item)) return;

        ItemStack stack = item.getItemStack();
        if (stack == null) return;
        if (plugin.isItemLimited(stack.getType()) && plugin.isItemTagged(stack)) {
            plugin.markDestroyed(stack);

            plugin.getLogger().info(() -> "[Removed] Limited item destroyed: " +
                   stack.getType() + " Cause: " + cause);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent e) {
        Block block = e.getBlock();
        // Untracked blocks keep their vanilla drops.
        ItemStack placed = placedLimitedBlocks.remove(block);
        if (placed == null) return;

        // Vanilla drops are suppressed so that only the stored tagged copy comes back. A tracked
        // block yields exactly one tagged item.
        e.setDropItems(false);
        block.getWorld().dropItemNaturally(block.getLocation(), placed);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        ItemStack item = e.getItemInHand();
        if (!plugin.isItemTagged(item)) return;

        ItemStack placed = item.clone();
        // Placing one block uses one item, so the stored copy holds one.
        placed.setAmount(1);
        placedLimitedBlocks.put(e.getBlockPlaced(), placed);
    }

    @EventHandler
    public void onBlockBurn(BlockBurnEvent e) {
        ItemStack stack = placedLimitedBlocks.remove(e.getBlock());
        if (stack != null)
            plugin.markDestroyed(stack);
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        for (Block block : event.blockList()) {
            // Coming from a player-placed tracked block present in the tracking map
            ItemStack placed = placedLimitedBlocks.remove(block);
            if (placed != null) {
                // TNT ignites instead of destroying - re-drop as the original tagged item.
                if (block.getType() == Material.TNT) {
                    block.getWorld().dropItemNaturally(block.getLocation(), placed);
                } else {
                    plugin.markDestroyed(placed);
                }
                continue;
            }
            // Fallback: block not in the tracking map; tagged limited drops count as destroyed.
            for (ItemStack drop : block.getDrops()) {
                if (plugin.isItemLimited(drop.getType()) && plugin.isItemTagged(drop)) {
                    plugin.markDestroyed(drop);
                }
            }
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        for (Block block : event.blockList()) {
            ItemStack placed = placedLimitedBlocks.remove(block);
            if (placed != null) {
                if (block.getType() == Material.TNT) {
                    block.getWorld().dropItemNaturally(block.getLocation(), placed);
                } else {
                    plugin.markDestroyed(placed);
                }
                continue;
            }
            // Same fallback as onBlockExplode.
            for (ItemStack drop : block.getDrops()) {
                if (plugin.isItemLimited(drop.getType()) && plugin.isItemTagged(drop)) {
                    plugin.markDestroyed(drop);
                }
            }
        }
    }

    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        var inv = event.getInventory();
        var result = inv.getResult();
        if (result == null || result.getType() == Material.AIR) return;

        Material mat = result.getType();
        if (!plugin.isItemLimited(mat)) return;

        int amount = result.getAmount();
        // The amount is the output of a single craft, not of a shift-craft.
        if (!plugin.isCraftingAllowed(mat, amount)) {
            inv.setResult(null);
            return;
        }

        // The displayed result is replaced with a tagged copy so that taking it yields a tagged
        // item.
        ItemStack tagged = result.clone();
        plugin.tagAsLimited(tagged);
        inv.setResult(tagged);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onAnvilResult(InventoryClickEvent e) {
        if (e.getInventory().getType() != InventoryType.ANVIL) return;
        if (e.getSlotType() != InventoryType.SlotType.RESULT) return;

        ItemStack base = e.getInventory().getItem(0);
        ItemStack addition = e.getInventory().getItem(1);
        ItemStack result = e.getCurrentItem();

        if (result == null) return;

        // Without a tagged base, a limited result is a new tagged item: as in onEnchantItem it
        // needs room for 1 unit and is counted as crafted.
        boolean untaggedLimited = (base == null || !plugin.isItemTagged(base)) && plugin.isItemLimited(result.getType());
        if (untaggedLimited && !plugin.isCraftingAllowed(result.getType(), 1)) {
            e.setCancelled(true);
            e.getWhoClicked().sendMessage(plugin.getMessageLimitReached(result.getType(), (Player) e.getWhoClicked()));
            return;
        }

        // A tagged addition is used up.
        if (addition != null && plugin.isItemTagged(addition))
            plugin.markDestroyed(addition);

        // A tagged base passes its tag to the result and is not counted as destroyed.
        if (base != null && plugin.isItemTagged(base)) {
            plugin.tagAsLimited(result);
            return;
        }

        if (untaggedLimited) {
            plugin.tagAsLimited(result);
            plugin.markCrafted(result.getType(), 1, (Player) e.getWhoClicked());
        }
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // The command /clear, from a sender allowed to run it, counts the tagged limited items of
        // the player it names, else of the sender, as destroyed, before the command runs.
        String[] words = event.getMessage().split(" ");
        if (words[0].equalsIgnoreCase("/clear") && event.getPlayer().hasPermission("minecraft.command.clear")) {
            Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : event.getPlayer();
            if (player == null) return;
            ItemStack stack;

            for (ListIterator<ItemStack> iterator = player.getInventory().iterator(); iterator.hasNext(); ) {
                stack = iterator.next();
                if (stack != null)
                    if (plugin.isItemLimited(stack.getType()) && plugin.isItemTagged(stack)) {
                        plugin.markDestroyed(stack);
                    }
            }
        }
    }

    @EventHandler
    public void onDispenserActivate(BlockDispenseEvent e) {
        ItemStack item = e.getItem();
        // Dispensers may not eject untagged limited items.
        if (plugin.isItemLimited(item.getType()) && !plugin.isItemTagged(item))
            e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onFurnaceSmelt(FurnaceSmeltEvent event) {

        // Handle the source used up by smelting
        ItemStack source = event.getSource();
        ItemStack result = event.getResult();

        // The source is the slot's whole stack, of which one item is smelted.
        if (source != null && plugin.isItemTagged(source))
            markOneDestroyed(source);

        if (result == null) return;

        Material mat = result.getType();
        if (!plugin.isItemLimited(mat)) return;

        plugin.tagAsLimited(result);
    }

    @EventHandler(ignoreCancelled = true)
    public void onFurnaceFuel(FurnaceBurnEvent event) {
        // Handle the source used up by fuel consumption: one item of the slot's stack burns.
        ItemStack source = event.getFuel();

        if (source != null && plugin.isItemTagged(source))
            markOneDestroyed(source);
    }

    /**
     * Counts one item of the stack as destroyed, the stack itself left as it is.
     */
    private void markOneDestroyed(ItemStack stack) {
        ItemStack one = stack.clone();
        one.setAmount(1);
        plugin.markDestroyed(one);
    }

    @EventHandler(ignoreCancelled = true)
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        // 1. Get who actually took the items
        Player player = event.getPlayer();

        // 2. Get info from the event
        Material mat = event.getItemType();
        int amount = event.getItemAmount();

        if (!plugin.isItemLimited(mat)) return;
        // 3. Count the extracted items as crafted by this player
        plugin.markCrafted(mat, amount, player);
    }

    // Smithing table
    @EventHandler(ignoreCancelled = true)
    public void onSmithItem(SmithItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack base = event.getInventory().getItem(1);
        ItemStack addition = event.getInventory().getItem(2);
        ItemStack result = event.getInventory().getResult();

        Material mat = result.getType();
        int requested = result.getAmount();

        boolean globalOnSmith = plugin.isSystemEnabled("global-limit-checks");
        boolean perPlayerOnSmith = plugin.isSystemEnabled("per-player-limit-checks");

        // With global checks off, MAX_VALUE leaves the min on the allowed amount unchanged.
        int remainingGlobal = globalOnSmith ? plugin.getRemainingGlobalLimit(mat) : Integer.MAX_VALUE;

        if (result != null && result.hasItemMeta()) {
            ItemMeta meta = result.getItemMeta();
            List<String> lore = meta.hasLore() ? TextUtil.plainLore(meta.lore()) : new ArrayList<>();

            // The plain "[LIMITED]" lore line is removed from the result before the limits are
            // applied.
            if (lore.contains(ChatColor.LIGHT_PURPLE + "[LIMITED]")) {
                lore.remove(ChatColor.LIGHT_PURPLE + "[LIMITED]");
            }

            meta.lore(TextUtil.compLore(lore));
            result.setItemMeta(meta);
        }

        // Hard block if global limit is already full
        if (globalOnSmith && remainingGlobal <= 0) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageLimitReached(mat, player));
            return;
        }

        // Determine how many we can actually allow
        int perPlayerLimit = perPlayerOnSmith ? plugin.getOptions(mat).getPerPlayerLimit() : -1;
        int owned = perPlayerOnSmith ? plugin.countPlayerTaggedItems(player, mat) : 0;

        int allowed = requested;

        // Apply per-player limit
        if (perPlayerLimit >= 0) {
            // perPlayerLimit minus owned may be negative; the allowed <= 0 check below then
            // cancels.
            allowed = Math.min(allowed, perPlayerLimit - owned);
        }

        // Apply global limit
        allowed = Math.min(allowed, remainingGlobal);

        // Nothing allowed -> cancel
        if (allowed <= 0) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") +
                    plugin.getOptions(mat).getPerPlayerLimit());
            return;
        }

        // Manually destroy base and addition if they were tagged; one of each is used
        if (base != null && plugin.isItemTagged(base)) {
            markOneDestroyed(base);
        }
        if (addition != null && plugin.isItemTagged(addition)) {
            markOneDestroyed(addition);
        }

        if (result == null || result.getType() == Material.AIR) return;

        if (!plugin.isItemLimited(mat)) return;

        plugin.tagAsLimited(result);
        plugin.markCrafted(mat, result.getAmount(), player);
    }

    // Enchantment table
    @EventHandler(ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        ItemStack item = event.getItem();

        if (!plugin.isItemLimited(item.getType())) return;

        // Tagged items enchant freely. An untagged one needs room for 1 unit, then becomes tagged
        // and is counted as crafted.
        if (!plugin.isItemTagged(item)) {
            if (!plugin.isCraftingAllowed(item.getType(), 1)) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessageLimitReached(item.getType(), player));
                return;
            }

            plugin.tagAsLimited(item);
            plugin.markCrafted(item.getType(), 1, player);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPickup(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;

        Item entity = e.getItem();
        ItemStack stack = entity.getItemStack();
        if (stack == null) return;

        Material mat = stack.getType();
        if (!plugin.isItemLimited(mat)) return;

        // Resolve both limits once.
        boolean globalOn = plugin.isSystemEnabled("global-limit-checks");
        boolean perPlayerOn = plugin.isSystemEnabled("per-player-limit-checks");

        int remainingGlobal = globalOn ? plugin.getRemainingGlobalLimit(mat) : Integer.MAX_VALUE;

        // Global hard-block: only for untagged items that have nowhere to go.
        if (globalOn && !plugin.isItemTagged(stack) && remainingGlobal <= 0) {
            e.setCancelled(true);
            player.sendMessage(plugin.getMessageLimitReached(mat, player));
            return;
        }

        int owned = perPlayerOn ? plugin.countPlayerTaggedItems(player, mat) : 0;
        int perPlayerLimit = perPlayerOn ? plugin.getOptions(mat).getPerPlayerLimit() : -1;

        // allowed is the ceiling from the per-player side; -1 means unlimited per-player.
        int allowed;
        if (perPlayerLimit < 0) {
            allowed = stack.getAmount(); // no per-player restriction - allow full pickup
        } else {
            allowed = Math.max(0, perPlayerLimit - owned);
        }

        if (allowed <= 0) {
            e.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
            return;
        }

        // An untagged stack is also capped by what the global limit leaves.
        boolean globalCut = !plugin.isItemTagged(stack) && remainingGlobal < allowed;
        if (globalCut) allowed = remainingGlobal;

        // The world stack is tagged before pickup, so it arrives tagged and is counted only once.
        if (allowed >= stack.getAmount()) {
            // Full stack fits - let it through, tagging the world item
            // before pickup so it arrives in the player's inventory already tagged.
            if (!plugin.isItemTagged(stack)) {
                plugin.tagAsLimited(stack);
                entity.setItemStack(stack);
                plugin.markCrafted(mat, stack.getAmount(), player);
            }
            return;
        }

        // Partial pickup: cancel the event and manually distribute.
        e.setCancelled(true);

        // Partial pickup example: stack 10, limit 5, owned 2 gives allowed 3; the player gets 3
        // tagged and 7 stay on the ground.
        ItemStack give = stack.clone();
        give.setAmount(allowed);
        if (!plugin.isItemTagged(stack)) {
            // Untagged partial world-item: tag the new clone, leave the world item untagged for now.
            plugin.tagAsLimited(give);
        }
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(give);

        // Only what fit in the inventory is taken; when nothing fit, the ground stack stays.
        for (ItemStack left : leftovers.values()) allowed -= left.getAmount();
        if (allowed <= 0) return;

        // Shrink the world item to the remainder and leave it on the ground.
        int remaining = stack.getAmount() - allowed;
        stack.setAmount(remaining);
        entity.setItemStack(stack);

        // Mark the globally tracked batch.
        if (!plugin.isItemTagged(stack)) plugin.markCrafted(mat, allowed, player);

        player.sendMessage(globalCut ? plugin.getMessageLimitReached(mat, player)
                : ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
    }

    // Crafting / shift-craft
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType() == Material.AIR) return;

        Material mat = result.getType();
        if (!plugin.isItemLimited(mat)) {
            // The server crafts an unlimited result itself; tagged ingredients it uses up still
            // count as destroyed.
            int crafts = event.isShiftClick() ? calculateShiftCraftAmount(event) / result.getAmount() : 1;
            for (ItemStack item : event.getInventory().getMatrix()) {
                if (item == null || !plugin.isItemTagged(item)) continue;
                ItemStack used = item.clone();
                used.setAmount(Math.min(crafts, item.getAmount()));
                plugin.markDestroyed(used);
            }
            return;
        }

        // calculate requested craft amount
        int requested = event.isShiftClick()
            ? calculateShiftCraftAmount(event)
            : result.getAmount();

        boolean globalOn = plugin.isSystemEnabled("global-limit-checks");
        boolean perPlayerOn = plugin.isSystemEnabled("per-player-limit-checks");
        int remainingGlobal = globalOn ? plugin.getRemainingGlobalLimit(mat) : Integer.MAX_VALUE;

        // Global hard-block - no room in the pool at all.
        if (globalOn && remainingGlobal <= 0) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageLimitReached(mat, player));
            return;
        }

        // Derive per-player ceiling; -1 means unlimited.
        int perPlayerLimit = perPlayerOn ? plugin.getOptions(mat).getPerPlayerLimit() : -1;
        int owned = perPlayerOn ? plugin.countPlayerTaggedItems(player, mat) : 0;

        // The allowed craft size is the minimum of the two ceilings.
        int allowed = requested;
        if (perPlayerLimit >= 0) {
            allowed = Math.min(allowed, perPlayerLimit - owned);
        }
        allowed = Math.min(allowed, remainingGlobal);

        if (allowed <= 0) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") +
                    plugin.getOptions(mat).getPerPlayerLimit());
            return;
        }

        // Manual craft: cancel the event so we can control exactly how many items are produced.
        event.setCancelled(true);

        ItemStack give = result.clone();
        give.setAmount(allowed);
        plugin.tagAsLimited(give);
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(give);
        // Drop whatever did not fit so crafted items are not lost.
        for (ItemStack left : leftovers.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }

        // Consume crafting matrix ingredients ourselves since the event was cancelled.
        consumeCraftingMatrix(event, allowed);

        plugin.markCrafted(mat, allowed, player);
    }

    /**
     * Consumes ingredients from the crafting grid after a manually handled craft.
     * The number of recipe executions is ceil(given/perCraft); each ingredient slot
     * loses at most 1 per recipe execution.
     */
    private void consumeCraftingMatrix(CraftItemEvent event, int resultGiven) {
        var inv = event.getInventory();
        ItemStack result = inv.getResult();
        if (result == null) return;

        int resultPerCraft = result.getAmount();
        // Number of recipe executions, rounded up.
        int crafts = (int) Math.ceil((double) resultGiven / resultPerCraft);

        ItemStack[] matrix = inv.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item == null) continue;

            // Cap consumption by the actual stack size so we never over-consume.
            int consume = Math.min(crafts, item.getAmount());

            // Mark each consumed tagged unit as destroyed, one unit at a time.
            if (plugin.isItemTagged(item)) {
                ItemStack single = item.clone();
                single.setAmount(1);
                for (int j = 0; j < consume; j++) {
                    // Each consumed unit is marked on its own with amount 1.
                    plugin.markDestroyed(single);
                }
            }

            int newAmount = item.getAmount() - consume;
            if (newAmount <= 0) {
                matrix[i] = null;
            } else {
                item.setAmount(newAmount);
            }
        }
        // The edited matrix is written back so the grid shows what was consumed.
        inv.setMatrix(matrix);
    }

    /**
     * Derives the maximum number of items a shift-click craft would produce,
     * based on the smallest ingredient stack in the active crafting grid.
     */
    private int calculateShiftCraftAmount(CraftItemEvent event) {
        var inv = event.getInventory();
        ItemStack result = inv.getResult();
        if (result == null) return 0;

        // The smallest stack in the grid is the number of crafts. For example, a smallest stack of
        // 16 with 4 per craft gives 64; free inventory space is not considered.
        int max = Integer.MAX_VALUE;
        for (ItemStack item : inv.getMatrix()) {
            if (item == null) continue;
            max = Math.min(max, item.getAmount());
        }
        return max * result.getAmount();
    }

    // Blocks storing limited items in ender chests
    @EventHandler(ignoreCancelled = true)
    public void onEnderChestStore(InventoryClickEvent event) {
        if (!plugin.isSystemEnabled("ender-chest-block")) return;

        if (!(event.getWhoClicked() instanceof Player player)) return;
        // getInventory is the top inventory, so clicks on the player's own slots while an ender
        // chest is open are checked too.
        if (event.getInventory().getType() != InventoryType.ENDER_CHEST) return;

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) return;

        Material mat = item.getType();
        if (!plugin.isItemLimited(mat)) return;

        ItemOptions options = plugin.getOptions(mat);
        if (!options.isBlockEnder()) return;

        // Players with ItemCap.bypass.ender can use the ender chest normally
        if (player.hasPermission("ItemCap.bypass.ender")) return;

        event.setCancelled(true);
        // Optional message node, null = no message
        String msg = plugin.getOptionalMessage("messages.ender-blocked");
        if (msg != null) player.sendMessage(plugin.formatMessage(msg, player, mat, null, null));
    }

    // Blocks normal inventory interaction with untagged limited items
    @EventHandler
    public void onContainerInteract(InventoryClickEvent e) {
        // getInventory is the top inventory, so every click while a container is open is checked,
        // including clicks in the player's own slots.
        InventoryType type = e.getInventory().getType();

        // Enchanting, anvil and smithing are handled by their own listeners
        if (type == InventoryType.ENCHANTING || type == InventoryType.ANVIL || type == InventoryType.SMITHING) return;

        // Block any click that involves an untagged limited item
        if (e.getInventory() != null) {
            ItemStack cursorItem = e.getCursor();
            ItemStack currentItem = e.getCurrentItem();
            ItemStack hotbarItem = e.getClick().isKeyboardClick() && e.getHotbarButton() >= 0
                    ? e.getWhoClicked().getInventory().getItem(e.getHotbarButton()) : null;

            // Clicks on this plugin's own GUI items, marked with the GUI key, are ignored.
            if (plugin.isGuiItem(currentItem)) return;

            // An untagged limited item on the cursor, in the clicked slot or on the number key's
            // hotbar slot blocks the click.
            if ((cursorItem != null && plugin.isItemLimited(cursorItem.getType()) && !plugin.isItemTagged(cursorItem)) ||
                (currentItem != null && plugin.isItemLimited(currentItem.getType()) && !plugin.isItemTagged(currentItem)) ||
                (hotbarItem != null && plugin.isItemLimited(hotbarItem.getType()) && !plugin.isItemTagged(hotbarItem))) {
                e.setCancelled(true);
                ((Player) e.getWhoClicked()).sendMessage(ChatColor.RED + plugin.tr("messages.not-tagged"));
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Safe iteration when removing drops
        Iterator<ItemStack> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack item = it.next();
            // Curse of Vanishing removes the drop on death, so the tagged item is counted as
            // destroyed.
            if (plugin.isItemTagged(item)) {
                // Check for the specific problematic enchantment
                if (item.containsEnchantment(Enchantment.VANISHING_CURSE)) {
                    // We found a Curse of Vanishing drop on a limited item
                    plugin.markDestroyed(item);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping over the drops.
                    it.remove();
                }
            }
        }
    }
}
