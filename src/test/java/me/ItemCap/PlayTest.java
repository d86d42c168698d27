/*
 * Plays game events against the plugin with Alex, joined with the true flag, in the world named
 * world. The events cover crafting, pickups, drops, container clicks, furnaces, anvils, smithing,
 * enchanting, and ticking the scheduler. Each test defines its limited items through items(),
 * which rewrites LimitedItems.yml and reloads. It then checks which items got tagged, the crafted
 * count from n(), broadcasts in the log, and which events were cancelled. Stacks from tagged()
 * carry the tag without raising the count, so tests that need a starting count set it with
 * markCrafted.
 */
package me.ItemCap;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import me.ItemCap.Secundary.TextUtil;
import standin.StandInCraftingInventory;
import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInSmithingInventory;
import standin.StandInWorld;

class PlayTest extends PluginTest {
    StandInPlayer p;
    StandInWorld w;

    /**
     * Runs before every test, so each one starts with a fresh Alex and the current world object.
     */
    @BeforeEach
    void up() {
        p = join("Alex", true);
        w = server.getWorld("world");
    }

    /**
     * Each argument becomes one entry under limited-items, indented two spaces. For example,
     * items("A: {limit: 2}", "B: {limit: 3}") writes the header and then A and B on their own
     * indented lines.
     */
    void items(String... lines) throws Exception {
        write("LimitedItems.yml", "limited-items:\n  " + String.join("\n  ", lines) + "\n");
        console("ic reload");
    }

    int n(Material m) {
        return plugin.getCrafted(m);
    }

    String msg(StandInPlayer pl) {
        List<String> m = pl.getMessages();
        // Throws if the player has received no message yet.
        return m.get(m.size() - 1);
    }

    boolean tag(ItemStack i) {
        return plugin.isItemTagged(i);
    }

    StandInCraftingInventory table(Material res, int amount, ItemStack... matrix) {
        // The crafting view must be open before the event below, which is built from the player's
        // open view.
        StandInCraftingInventory inv = new StandInCraftingInventory(null);
        p.openInventory(inv);
        inv.setMatrix(matrix);
        inv.setResult(new ItemStack(res, amount));
        // Lets the plugin tag or clear the result before a test clicks slot 0, the result slot.
        server.callEvent(new PrepareItemCraftEvent(inv, p.getOpenInventory(), false));
        return inv;
    }

    Inventory chest(int x) {
        // Every chest sits at y 64, z 1, so chest(1) gives the location key world_1_64_1 seen in
        // ItemStatus.yml.
        Block b = w.getBlockAt(x, 64, 1);
        b.setType(CHEST);
        return ((Container) b.getState()).getInventory();
    }

    Item drop(ItemStack i) {
        return w.dropItemNaturally(p.getLocation(), i);
    }

    boolean pick(Item i) {
        EntityPickupItemEvent e = new EntityPickupItemEvent(p, i, 0);
        server.callEvent(e);
        // True when the plugin cancelled the pickup, which it does both to refuse and when it
        // takes only part of the stack itself.
        return e.isCancelled();
    }

    @Test
    void craftingTagsCountsBroadcastsAndRefusesPastGlobalLimit() throws Exception {
        items("DIAMOND_SWORD: {limit: 2}");
        StandInCraftingInventory inv = table(DIAMOND_SWORD, 1, new ItemStack(DIAMOND, 2), new ItemStack(STICK, 3));
        // With limit 2 the prepared result is already tagged and carries the [LIMITED] lore line.
        assertTrue(tag(inv.getResult()));
        assertTrue(TextUtil.plainLore(inv.getResult().getItemMeta().lore()).toString().contains("[LIMITED]"));
        p.click(0);
        assertTrue(tag(p.getInventory().getItem(0)));
        assertEquals(1, n(DIAMOND_SWORD));
        assertTrue(logged("Alex crafted a DIAMOND_SWORD. 1 left."));
        // One craft takes one item from each matrix slot, so the 2 diamonds become 1.
        assertEquals(1, inv.getMatrix()[0].getAmount());
        p.click(0);
        assertEquals(2, n(DIAMOND_SWORD));
        assertTrue(logged("Alex crafted the last DIAMOND_SWORD!"));
        // The second craft used the last diamond and reached the limit, so the broadcast changes
        // wording.
        assertNull(inv.getMatrix()[0]);
        assertTrue(p.click(0).isCancelled());
        assertEquals("The limit of DIAMOND_SWORD has been reached.", msg(p));
        assertEquals(2, n(DIAMOND_SWORD));
        // At the limit, the prepare step removes the result altogether.
        assertNull(table(DIAMOND_SWORD, 1, new ItemStack(DIAMOND, 2)).getResult());
        // With global checks off, the result is offered again and a third tagged sword is made.
        plugin.setSystemEnabled("global-limit-checks", false);
        assertNotNull(table(DIAMOND_SWORD, 1, new ItemStack(DIAMOND, 2)).getResult());
        p.click(0);
        assertEquals(3, plugin.countPlayerTaggedItems(p, DIAMOND_SWORD));
    }

    @Test
    void limitRulesShiftCraftClampsToGlobalAndPerPlayerAndMinusOneIsUnlimited() throws Exception {
        items("DIAMOND_SWORD: {limit: 3}", "DIAMOND_AXE: {limit: -1, per-player-limit: 2}");
        StandInCraftingInventory inv = table(DIAMOND_SWORD, 1, new ItemStack(DIAMOND, 5), new ItemStack(STICK, 5));
        // A shift-craft with 5 of each ingredient is clamped to the limit of 3, leaving 5 - 3 = 2
        // sticks.
        p.click(0, SHIFT_LEFT, -1);
        assertEquals(3, n(DIAMOND_SWORD));
        assertEquals(3, plugin.countPlayerTaggedItems(p, DIAMOND_SWORD));
        assertEquals(2, inv.getMatrix()[1].getAmount());
        // Limit -1 means no global cap, yet the result is tagged and the count still rises. The
        // per-player limit of 2 clamps the shift-craft.
        inv = table(DIAMOND_AXE, 1, new ItemStack(DIAMOND, 5));
        assertTrue(tag(inv.getResult()));
        p.click(0, SHIFT_LEFT, -1);
        assertEquals(2, plugin.countPlayerTaggedItems(p, DIAMOND_AXE));
        assertEquals(2, n(DIAMOND_AXE));
        // No broadcast names the uncapped axe.
        assertFalse(logged("x DIAMOND_AXE"));
        assertTrue(p.click(0).isCancelled());
        assertEquals("Per-player limit: 2", msg(p));
        assertEquals(2, n(DIAMOND_AXE));
    }

    @Test
    void pickupTagsCountsTakesPartOrRefuses() throws Exception {
        items("DIAMOND: {limit: 5, per-player-limit: 4}");
        // The 2 tagged diamonds already held leave room for 2 under the per-player limit of 4.
        p.getInventory().addItem(tagged(DIAMOND, 2));
        Item one = drop(new ItemStack(DIAMOND));
        // A single untagged diamond is let through and tagged, and the count becomes 1.
        assertFalse(pick(one));
        assertTrue(tag(one.getItemStack()));
        assertEquals(1, n(DIAMOND));
        Item three = drop(new ItemStack(DIAMOND, 3));
        // Of 3, only the 2 that fit under the per-player limit are taken and tagged. One stays on
        // the ground untagged, and the count becomes 1 + 2 = 3.
        assertTrue(pick(three));
        assertEquals(4, plugin.countPlayerTaggedItems(p, DIAMOND));
        assertEquals(1, three.getItemStack().getAmount());
        assertFalse(tag(three.getItemStack()));
        assertEquals(3, n(DIAMOND));
        assertEquals("Per-player limit: 4", msg(p));
        assertTrue(pick(three));
        // The new global limit of 3 equals the current count, so the global message now applies.
        items("DIAMOND: {limit: 3}");
        assertTrue(pick(three));
        assertEquals("The limit of DIAMOND has been reached.", msg(p));
        // An already tagged stack is picked up freely and leaves the count at 3.
        assertFalse(pick(drop(tagged(DIAMOND, 1))));
        assertEquals(3, n(DIAMOND));
    }

    @Test
    void pickupOfAnUntaggedStackTakesOnlyWhatTheGlobalLimitLeaves() throws Exception {
        items("GOLD_INGOT: {limit: 3}");
        Item five = drop(new ItemStack(GOLD_INGOT, 5));
        // Global room is 3, so 3 of the 5 are taken and 2 remain.
        assertTrue(pick(five));
        assertEquals(3, plugin.countPlayerTaggedItems(p, GOLD_INGOT));
        assertEquals(2, five.getItemStack().getAmount());
        assertEquals(3, n(GOLD_INGOT));
        assertEquals("The limit of GOLD_INGOT has been reached.", msg(p));
        items("GOLD_INGOT: {limit: 6}");
        // Limit 6 leaves global room of 3, but the inventory fits only one more gold ingot: 63 sit
        // in slot 0 and every other slot holds 64 stone. So 1 of the 4 is taken, and the count
        // goes from 3 to 4.
        p.getInventory().setItem(0, tagged(GOLD_INGOT, 63));
        for (int i = 1; i < 36; i++) p.getInventory().setItem(i, new ItemStack(STONE, 64));
        Item four = drop(new ItemStack(GOLD_INGOT, 4));
        assertTrue(pick(four));
        assertEquals(3, four.getItemStack().getAmount());
        assertEquals(4, n(GOLD_INGOT));
    }

    @Test
    void voidCleanupCountsAFallenItemOnceAtTick600() throws Exception {
        items("DIAMOND: {limit: 9}");
        plugin.markCrafted(DIAMOND, 5, p);
        // One tagged stack lies at y -65 and the other at y -30; only the lower one is removed.
        Item fallen = w.dropItemNaturally(new Location(w, 0, -65, 0), tagged(DIAMOND, 3));
        Item kept = w.dropItemNaturally(new Location(w, 0, -30, 0), tagged(DIAMOND, 1));
        // Nothing is removed before tick 600.
        server.tick(599);
        assertEquals(5, n(DIAMOND));
        server.tick(1);
        // At tick 600 the fallen 3 are subtracted, 5 - 3 = 2, and 9 - 2 = 7 are reported
        // available.
        assertEquals(2, n(DIAMOND));
        assertTrue(fallen.isDead());
        assertFalse(kept.isDead());
        assertTrue(logged("3x DIAMOND were destroyed. 7 available."));
        // Another full cycle does not subtract the same item twice.
        server.tick(600);
        assertEquals(2, n(DIAMOND));
    }

    @Test
    void destroyedTaggedItemsLowerTheCount() throws Exception {
        items("DIAMOND: {limit: 20}", "DIAMOND_SWORD: {limit: 9}", "COAL: {limit: 9}");
        plugin.markCrafted(DIAMOND, 20, p);
        plugin.markCrafted(COAL, 4, p);
        Item it = drop(tagged(DIAMOND, 1));
        // Unloading, pickup and merging are not destruction and leave the count at 20. Despawning
        // lowers it to 19 and reports 20 - 19 = 1 available.
        server.callEvent(new EntityRemoveEvent(it, EntityRemoveEvent.Cause.UNLOAD));
        server.callEvent(new EntityRemoveEvent(it, EntityRemoveEvent.Cause.PICKUP));
        server.callEvent(new EntityRemoveEvent(it, EntityRemoveEvent.Cause.MERGE));
        assertEquals(20, n(DIAMOND));
        server.callEvent(new EntityRemoveEvent(it, EntityRemoveEvent.Cause.DESPAWN));
        assertEquals(19, n(DIAMOND));
        assertTrue(logged("A DIAMOND was destroyed. 1 available."));
        p.getInventory().addItem(tagged(DIAMOND, 2), new ItemStack(DIAMOND, 5));
        // A command that only starts with clear changes nothing.
        p.performCommand("clearchat");
        assertEquals(19, n(DIAMOND));
        StandInPlayer bob = join("Bob", false);
        bob.getInventory().addItem(tagged(DIAMOND, 1));
        // Bob clearing his own inventory leaves the count as it is, while Alex clearing Bob lowers
        // it by Bob's one tagged diamond.
        bob.performCommand("clear");
        assertEquals(19, n(DIAMOND));
        p.performCommand("clear Bob");
        assertEquals(18, n(DIAMOND));
        // Only Alex's 2 tagged diamonds count, not the 5 untagged ones: 18 - 2 = 16.
        p.performCommand("clear");
        assertEquals(16, n(DIAMOND));
        ItemStack cursed = tagged(DIAMOND, 1);
        cursed.addUnsafeEnchantment(Enchantment.VANISHING_CURSE, 1);
        List<ItemStack> drops = new ArrayList<>(List.of(cursed, tagged(DIAMOND, 1)));
        // On death, the tagged diamond with Curse of Vanishing is taken out of the drops and
        // subtracted, while the other tagged drop stays.
        server.callEvent(new EntityDeathEvent(p, drops));
        assertEquals(15, n(DIAMOND));
        assertEquals(1, drops.size());
        Block furnace = w.getBlockAt(3, 64, 3);
        // Burning a tagged fuel stack of 4 lowers the count by one.
        server.callEvent(new FurnaceBurnEvent(furnace, tagged(COAL, 4), 200));
        assertEquals(3, n(COAL));
        // Smelting a tagged stack of 3 likewise lowers the count by one.
        server.callEvent(new FurnaceSmeltEvent(furnace, tagged(DIAMOND, 3), new ItemStack(IRON_INGOT)));
        assertEquals(14, n(DIAMOND));
        // The craft takes one diamond from the tagged stack of 2, so 14 - 1 = 13.
        table(DIAMOND_SWORD, 1, tagged(DIAMOND, 2), new ItemStack(STICK));
        p.click(0);
        assertEquals(13, n(DIAMOND));
    }

    @Test
    void taggedIngredientCraftedIntoAnUnlimitedItemLowersTheCount() throws Exception {
        items("DIAMOND: {limit: 20}");
        plugin.markCrafted(DIAMOND, 20, p);
        // A tagged ingredient counts as used even when the result is not limited. One of the 9 in
        // the slot goes, so 20 - 1 = 19.
        table(DIAMOND_BLOCK, 1, tagged(DIAMOND, 9));
        p.click(0);
        assertEquals(19, n(DIAMOND));
    }

    @Test
    void placedTaggedBlockGivesBackItsItemOnBreakAndTntPriming() throws Exception {
        items("DIAMOND_BLOCK: {limit: 5}", "TNT: {limit: 5}");
        Block b = w.getBlockAt(5, 64, 5);
        b.setType(DIAMOND_BLOCK);
        // Breaking the placed tagged block gives back one tagged block item instead of the normal
        // drop.
        server.callEvent(new BlockPlaceEvent(b, null, null, tagged(DIAMOND_BLOCK, 4), p, true));
        BlockBreakEvent br = new BlockBreakEvent(b, p);
        server.callEvent(br);
        assertFalse(br.isDropItems());
        List<Item> items = new ArrayList<>(w.getEntitiesByClass(Item.class));
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getItemStack().getAmount());
        assertTrue(tag(items.get(0).getItemStack()));
        // The block is remembered only once, so a second break drops normally.
        br = new BlockBreakEvent(b, p);
        server.callEvent(br);
        assertTrue(br.isDropItems());
        Block t = w.getBlockAt(6, 64, 6);
        t.setType(TNT);
        server.callEvent(new BlockPlaceEvent(t, null, null, tagged(TNT, 2), p, true));
        // Priming the placed tagged TNT drops a tagged TNT item.
        w.spawn(t.getLocation(), TNTPrimed.class);
        assertTrue(w.getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().getType() == TNT && tag(i.getItemStack())));
    }

    @Test
    void enderChestRefusesBlockedItemAlsoInShulkerAndBundleUnlessBypass() throws Exception {
        items("DIAMOND: {limit: 9, block-ender: true}", "GOLD_INGOT: {limit: 9}");
        ItemStack box = new ItemStack(SHULKER_BOX);
        BlockStateMeta bm = (BlockStateMeta) box.getItemMeta();
        ShulkerBox sb = (ShulkerBox) bm.getBlockState();
        sb.getInventory().addItem(tagged(GOLD_INGOT, 1), tagged(DIAMOND, 1));
        bm.setBlockState(sb);
        box.setItemMeta(bm);
        ItemStack bundle = new ItemStack(BUNDLE);
        BundleMeta um = (BundleMeta) bundle.getItemMeta();
        um.addItem(tagged(DIAMOND, 1));
        bundle.setItemMeta(um);
        StandInPlayer bo = join("Bo", false);
        // Hotbar slots 0, 1 and 2 hold a tagged diamond, a shulker box with one inside, and a
        // bundle with one. With the 27-slot ender chest on top, these are raw slots 54, 55 and 56.
        bo.getInventory().setContents(new ItemStack[]{tagged(DIAMOND, 1), box, bundle});
        Inventory ec = new StandInInventory(InventoryType.ENDER_CHEST, 27, null);
        bo.openInventory(ec);
        // Every shift-click into the ender chest is refused, even when the blocked diamond is
        // inside a container.
        for (int raw = 54; raw < 57; raw++) assertTrue(bo.click(raw, SHIFT_LEFT, -1).isCancelled());
        assertEquals("You can't put DIAMOND in an ender chest.", msg(bo));
        assertTrue(ec.isEmpty());
        // Setting the ender-blocked message to false keeps the refusal but sends nothing.
        write("config.yml", data("config.yml").replaceFirst("ender-blocked: .*", "ender-blocked: false"));
        console("ic reload");
        int said = bo.getMessages().size();
        assertTrue(bo.click(55, SHIFT_LEFT, -1).isCancelled());
        assertEquals(said, bo.getMessages().size());
        // The bypass permission lets the shulker box into the ender chest.
        bo.addPermission("ItemCap.bypass.ender");
        assertFalse(bo.click(55, SHIFT_LEFT, -1).isCancelled());
        assertEquals(SHULKER_BOX, ec.getItem(0).getType());
    }

    @Test
    void untaggedLimitedItemsRefusedInContainersHoppersAndDispensers() throws Exception {
        items("DIAMOND: {limit: 9}");
        Inventory c = chest(1);
        c.setItem(0, new ItemStack(DIAMOND));
        p.openInventory(c);
        // An untagged limited item can't be taken out of the chest.
        assertTrue(p.click(0).isCancelled());
        assertEquals("This limited item is not tagged and can't be moved.", msg(p));
        p.getInventory().setItem(1, new ItemStack(DIAMOND));
        // Nor can one be put in by number key: hotbar slot 1 holds an untagged diamond, and chest
        // slot 5 stays empty.
        assertTrue(p.click(5, NUMBER_KEY, 1).isCancelled());
        assertNull(c.getItem(5));
        Inventory hopper = new StandInInventory(InventoryType.HOPPER, 5, null);
        // Hoppers and dispensers refuse only untagged limited items.
        InventoryMoveItemEvent mv = new InventoryMoveItemEvent(hopper, new ItemStack(DIAMOND), c, true);
        server.callEvent(mv);
        assertTrue(mv.isCancelled());
        mv = new InventoryMoveItemEvent(hopper, tagged(DIAMOND, 1), c, true);
        server.callEvent(mv);
        assertFalse(mv.isCancelled());
        BlockDispenseEvent d = new BlockDispenseEvent(w.getBlockAt(2, 64, 2), new ItemStack(DIAMOND));
        server.callEvent(d);
        assertTrue(d.isCancelled());
        d = new BlockDispenseEvent(w.getBlockAt(2, 64, 2), tagged(DIAMOND, 1));
        server.callEvent(d);
        assertFalse(d.isCancelled());
    }

    @Test
    void chestLeakBroadcastsAfterExactly100TicksShowsInCheckAndSurvivesRestart() throws Exception {
        // chest-timer 5s is 5 * 20 = 100 ticks.
        items("DIAMOND: {limit: 9, chest-timer: 5s}");
        p.openInventory(chest(1));
        p.setItemOnCursor(tagged(DIAMOND, 1));
        p.click(0);
        // Putting a tagged diamond into the chest records its location key at once.
        assertTrue(data("ItemStatus.yml").contains("world_1_64_1"));
        // 99 ticks are too few; the 100th brings the broadcast.
        server.tick(99);
        assertFalse(logged("was left in a chest"));
        server.tick(1);
        assertTrue(logged("A DIAMOND was left in a chest around "));
        String area = plugin.getLeakedCoords(DIAMOND);
        assertTrue(logged(area));
        p.performCommand("ic check");
        ItemStack shown = p.getOpenInventory().getTopInventory().getItem(0);
        // The check menu's lore repeats the area from the broadcast.
        assertTrue(TextUtil.plainLore(shown.getItemMeta().lore()).toString().contains("Last leak: " + area));
        p.openInventory(chest(1));
        p.setItemOnCursor(tagged(DIAMOND, 1));
        p.click(0);
        // A second diamond goes in before the restart, so its timer is saved and fires 100 ticks
        // after the chest is rebuilt.
        restart();
        w = server.getWorld("world");
        chest(1).setItem(0, tagged(DIAMOND, 1));
        server.tick(100);
        assertTrue(logged("A DIAMOND was left in a chest around "));
    }

    @Test
    void chestLeakTimersKeepWorldNamesWithUnderscoresAndGoByMaterial() throws Exception {
        items("DIAMOND: {limit: 9, chest-timer: 5s}", "GOLD_INGOT: {limit: 9}");
        // A world whose name itself contains underscores, so the location key holds extra ones.
        w = server.getWorld("world_nether");
        p.openInventory(chest(1));
        p.setItemOnCursor(tagged(DIAMOND, 1));
        p.click(0);
        restart();
        w = server.getWorld("world_nether");
        Inventory c = chest(1);
        // After the restart the chest holds gold, not diamond, so the saved diamond timer does not
        // fire.
        c.setItem(0, tagged(GOLD_INGOT, 1));
        server.tick(100);
        assertFalse(logged("was left in a chest"));
        p = join("Alex", true);
        p.openInventory(c);
        p.setItemOnCursor(tagged(DIAMOND, 1));
        // Putting a diamond into that chest starts a new timer, which does fire.
        p.click(1);
        server.tick(100);
        assertTrue(logged("A DIAMOND was left in a chest around "));
        // Taking the diamond back out forgets its leak coordinates.
        p.click(1);
        assertNull(plugin.getLeakedCoords(DIAMOND));
        p.click(2);
        assertTrue(data("ItemStatus.yml").contains("world_nether_1_64_1"));
        // The key is added when the diamond goes into slot 2 and removed when it is shift-clicked
        // out.
        p.click(2, SHIFT_LEFT, -1);
        assertFalse(data("ItemStatus.yml").contains("world_nether_1_64_1"));
        server.shutdown();
        // A stored entry for a world that does not exist must not stop the plugin from recording
        // new chests.
        write("ItemStatus.yml", "chests:\n  gone_1_64_1:\n    DIAMOND:\n      expiry: 9999999999999\n");
        startServer();
        w = server.getWorld("world_nether");
        p = join("Alex", true);
        p.openInventory(chest(2));
        p.setItemOnCursor(tagged(DIAMOND, 1));
        p.click(1);
        assertTrue(data("ItemStatus.yml").contains("world_nether_2_64_1"));
    }

    @Test
    void forgottenLeaksStayForgottenAndAnOffLeakMessageSendsNothing() throws Exception {
        // Leak coordinates are set to be deleted after 0, and the chest-leak message is turned off
        // with false.
        write("config.yml", data("config.yml").replace("CoordLeaksDeletion: 1d", "CoordLeaksDeletion: 0")
                .replaceFirst("chest-leak: .*", "chest-leak: false"));
        restart();
        p = join("Alex", true);
        w = server.getWorld("world");
        items("DIAMOND: {limit: 9, chest-timer: 5s}");
        p.openInventory(chest(1));
        p.setItemOnCursor(tagged(DIAMOND, 1));
        p.click(0);
        // The leak is still recorded, but no line ending in false is printed.
        server.tick(100);
        assertNotNull(plugin.getLeakedCoords(DIAMOND));
        assertFalse(server.output().stream().anyMatch(l -> l.endsWith("false")));
        // 1100 ticks later the coordinates are gone, and they stay gone after a restart.
        server.tick(1100);
        assertNull(plugin.getLeakedCoords(DIAMOND));
        restart();
        assertNull(plugin.getLeakedCoords(DIAMOND));
    }

    @Test
    void potionEffectsGivenWhileHoldingTaggedItem() {
        console("ic set DIAMOND 5 SPEED 2");
        p.getInventory().addItem(tagged(DIAMOND, 1));
        StandInPlayer bo = join("Bo", false);
        bo.getInventory().addItem(new ItemStack(DIAMOND));
        // Effects are applied on a 20-tick cycle: none at tick 19, present at tick 20.
        server.tick(19);
        assertNull(p.getPotionEffect(PotionEffectType.SPEED));
        server.tick(1);
        // The configured amplifier 2 becomes potion amplifier 1, since the config counts from 1.
        // Bo's untagged diamond gives nothing.
        assertEquals(1, p.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertNull(bo.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void enchantingAnvilSmithingAndFurnaceResultsFollowTagAndLimit() throws Exception {
        items("DIAMOND_SWORD: {limit: 2}", "NETHERITE_SWORD: {limit: 1}", "IRON_INGOT: {limit: 9}", "NETHERITE_INGOT: {limit: 9}");
        ItemStack sword = new ItemStack(DIAMOND_SWORD);
        EnchantItemEvent en = new EnchantItemEvent(p, p.getOpenInventory(), null, sword, 30, new HashMap<>(), 0);
        // Enchanting an untagged limited sword tags it and counts it like a craft.
        server.callEvent(en);
        assertTrue(tag(sword));
        assertEquals(1, n(DIAMOND_SWORD));
        assertTrue(logged("Alex crafted a DIAMOND_SWORD. 1 left."));
        // Raising the count to the limit of 2 makes the next enchant fail.
        plugin.markCrafted(DIAMOND_SWORD, 1, p);
        en = new EnchantItemEvent(p, p.getOpenInventory(), null, new ItemStack(DIAMOND_SWORD), 30, new HashMap<>(), 0);
        server.callEvent(en);
        assertTrue(en.isCancelled());
        assertEquals("The limit of DIAMOND_SWORD has been reached.", msg(p));

        Inventory an = new StandInInventory(InventoryType.ANVIL, 3, null);
        an.setContents(new ItemStack[]{tagged(DIAMOND_SWORD, 1), new ItemStack(DIAMOND), new ItemStack(DIAMOND_SWORD)});
        p.openInventory(an);
        // An anvil result made from a tagged sword keeps the tag.
        p.click(2);
        assertTrue(tag(p.getItemOnCursor()));
        p.setItemOnCursor(null);
        plugin.markCrafted(IRON_INGOT, 5, p);
        // The 2 tagged iron ingots used as the addition are consumed, 5 - 2 = 3. The pickaxe
        // result is not limited and stays untagged.
        an.setContents(new ItemStack[]{new ItemStack(IRON_PICKAXE), tagged(IRON_INGOT, 2), new ItemStack(IRON_PICKAXE)});
        p.click(2);
        assertEquals(3, n(IRON_INGOT));
        assertFalse(tag(p.getItemOnCursor()));
        p.setItemOnCursor(null);

        plugin.markCrafted(NETHERITE_INGOT, 3, p);
        StandInSmithingInventory sm = new StandInSmithingInventory(null);
        sm.setContents(new ItemStack[]{null, tagged(DIAMOND_SWORD, 1), tagged(NETHERITE_INGOT, 3), new ItemStack(NETHERITE_SWORD)});
        p.openInventory(sm);
        // Smithing counts the new netherite sword. It also uses up the tagged sword (2 - 1 = 1)
        // and one tagged ingot (3 - 1 = 2).
        p.click(3);
        assertTrue(tag(p.getItemOnCursor()));
        assertEquals(1, n(NETHERITE_SWORD));
        assertEquals(1, n(DIAMOND_SWORD));
        assertEquals(2, n(NETHERITE_INGOT));
        sm.setResult(new ItemStack(NETHERITE_SWORD));
        // NETHERITE_SWORD has limit 1, which is already reached.
        assertTrue(p.click(3).isCancelled());
        assertEquals("The limit of NETHERITE_SWORD has been reached.", msg(p));

        FurnaceSmeltEvent smelt = new FurnaceSmeltEvent(w.getBlockAt(3, 64, 3), new ItemStack(RAW_IRON), new ItemStack(IRON_INGOT));
        server.callEvent(smelt);
        // A limited furnace result is tagged when smelted, and extracting 4 adds them: 3 + 4 = 7.
        assertTrue(tag(smelt.getResult()));
        server.callEvent(new FurnaceExtractEvent(p, w.getBlockAt(3, 64, 3), IRON_INGOT, 4, 0));
        assertEquals(7, n(IRON_INGOT));
    }

    @Test
    void anvilCountsAUsedTaggedAdditionAndTreatsAnUntaggedLimitedResultAsEnchanting() throws Exception {
        items("DIAMOND_SWORD: {limit: 2}");
        plugin.markCrafted(DIAMOND_SWORD, 2, p);
        Inventory an = new StandInInventory(InventoryType.ANVIL, 3, null);
        an.setContents(new ItemStack[]{new ItemStack(DIAMOND_SWORD), new ItemStack(DIAMOND), new ItemStack(DIAMOND_SWORD)});
        p.openInventory(an);
        // Untagged inputs with an untagged limited result count as making a new sword, so at the
        // limit of 2 it is refused.
        assertTrue(p.click(2).isCancelled());
        assertEquals("The limit of DIAMOND_SWORD has been reached.", msg(p));
        an.setContents(new ItemStack[]{tagged(DIAMOND_SWORD, 1), tagged(DIAMOND_SWORD, 1), tagged(DIAMOND_SWORD, 1)});
        // With all three tagged, the tagged addition sword is used up: 2 - 1 = 1.
        p.click(2);
        assertEquals(1, n(DIAMOND_SWORD));
        p.setItemOnCursor(null);
        an.setContents(new ItemStack[]{new ItemStack(DIAMOND_SWORD), new ItemStack(DIAMOND), new ItemStack(DIAMOND_SWORD)});
        // Now there is room, so the untagged result is tagged and counted: 1 + 1 = 2.
        p.click(2);
        assertTrue(tag(p.getItemOnCursor()));
        assertEquals(2, n(DIAMOND_SWORD));
    }

    @Test
    void perPlayerLimitOnShiftClickDragAndHotbarSwap() throws Exception {
        items("DIAMOND: {limit: 9, per-player-limit: 2}");
        // Alex already holds 2, the per-player limit.
        p.getInventory().setItem(0, tagged(DIAMOND, 2));
        Inventory c = chest(1);
        c.setItem(0, tagged(DIAMOND, 1));
        p.openInventory(c);
        assertTrue(p.click(0, SHIFT_LEFT, -1).isCancelled());
        assertEquals("Per-player limit: 2", msg(p));
        // Bringing the chest's diamond in by number key is refused too.
        assertTrue(p.click(0, NUMBER_KEY, 1).isCancelled());
        // Raw slot 28 lies in the player's inventory below the 27-slot chest, so this drag is
        // refused as well.
        InventoryDragEvent d = new InventoryDragEvent(p.getOpenInventory(), null, tagged(DIAMOND, 1), false, Map.of(28, tagged(DIAMOND, 1)));
        server.callEvent(d);
        assertTrue(d.isCancelled());
        // Without a per-player limit the same shift-click goes through, leaving Alex with 3.
        items("DIAMOND: {limit: 9}");
        assertFalse(p.click(0, SHIFT_LEFT, -1).isCancelled());
        assertEquals(3, plugin.countPlayerTaggedItems(p, DIAMOND));
    }

    @Test
    void perPlayerLimitCountsOnlyWhatComesFromTheTopInventory() throws Exception {
        items("DIAMOND: {limit: 9, per-player-limit: 2}");
        Inventory c = chest(1);
        c.setItem(0, tagged(DIAMOND, 4));
        p.openInventory(c);
        // A stack of 4 would put Alex over 2.
        assertTrue(p.click(0, SHIFT_LEFT, -1).isCancelled());
        c.setItem(0, tagged(DIAMOND, 2));
        assertFalse(p.click(0, SHIFT_LEFT, -1).isCancelled());
        assertEquals(2, plugin.countPlayerTaggedItems(p, DIAMOND));
        assertEquals(DIAMOND, p.getInventory().getItem(0).getType());
        // Moving out of the player, from hotbar raw slot 54, is not limited.
        assertFalse(p.click(54, SHIFT_LEFT, -1).isCancelled());
        assertEquals(2, c.getItem(0).getAmount());
        p.getInventory().setItem(0, tagged(DIAMOND, 2));
        // Number key 0 sends hotbar slot 0 into chest slot 5, which is also allowed.
        assertFalse(p.click(5, NUMBER_KEY, 0).isCancelled());
        assertEquals(2, c.getItem(5).getAmount());
        p.getInventory().setItem(0, tagged(DIAMOND, 2));
        // A swap between hotbar slots stays within the player and is allowed; Alex now has 2 in
        // hotbar slot 1.
        assertFalse(p.click(54, NUMBER_KEY, 1).isCancelled());
        InventoryDragEvent d = new InventoryDragEvent(p.getOpenInventory(), null, tagged(DIAMOND, 2), false,
                Map.of(6, tagged(DIAMOND, 1), 7, tagged(DIAMOND, 1)));
        server.callEvent(d);
        // Dragging into chest slots 6 and 7 goes to the top inventory and is not checked.
        assertFalse(d.isCancelled());
        // With per-player checks off, the 2 in hotbar slot 1 are joined by 2 from chest slot 0
        // (number key) and 2 from slot 5 (shift-click): 6.
        plugin.setSystemEnabled("per-player-limit-checks", false);
        assertFalse(p.click(0, NUMBER_KEY, 2).isCancelled());
        assertFalse(p.click(5, SHIFT_LEFT, -1).isCancelled());
        assertEquals(6, plugin.countPlayerTaggedItems(p, DIAMOND));
    }
}
