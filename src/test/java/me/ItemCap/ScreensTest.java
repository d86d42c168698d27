/*
 * Tests the inventory screens by clicking slots and typing in chat as StandInPlayers, then reading
 * the title and items of the open top inventory. Helpers flatten an item into its plain name and
 * lore lines joined by |, find a slot by item name, and read the last message a player got. A chat
 * answer needs one server tick before its result shows, and the chat helper gives it that tick.
 * Covered are the paged check view, the admin menu with reload, systems and item list, per-item
 * settings and effects, chat input errors, and two admins editing different items at once.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class ScreensTest extends PluginTest {

    String title(StandInPlayer p) {
        return StandInServer.plain(p.getOpenInventory().getTitle());
    }

    /**
     * Returns null for an empty slot; otherwise the plain name and each lore line joined by |,
     * e.g. Anvil|Collected: 0|Available: 5|Per-player limit: 3.
     */
    String at(StandInPlayer p, int slot) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) return null;
        var meta = item.getItemMeta();
        var lore = meta.lore() == null ? List.<String>of() : meta.lore().stream().map(StandInServer::plain).toList();
        return Stream.concat(Stream.of(StandInServer.plain(meta.displayName())), lore.stream()).collect(Collectors.joining("|"));
    }

    int find(StandInPlayer p, String name) {
        // Scans upward from slot 0 with no bound, so every slot before the match must hold an
        // item; an empty slot makes at() return null and split throws.
        for (int i = 0; ; i++) if (name.equals(at(p, i).split("\\|")[0])) return i;
    }

    String said(StandInPlayer p) {
        var m = p.getMessages();
        return m.get(m.size() - 1);
    }

    /**
     * The tick lets the plugin handle the chat answer before the test reads the reply.
     */
    void chat(StandInPlayer p, String text) {
        p.chat(text);
        server.tick();
    }

    /**
     * With DIAMOND as the only limited item, the first slot of the edit list (0) opens its
     * settings.
     */
    StandInPlayer settings() {
        console("ic set diamond 5");
        StandInPlayer p = join("Alex", true);
        p.performCommand("ic menu");
        p.click(15);
        p.click(0);
        assertEquals("Settings: DIAMOND", title(p));
        return p;
    }

    @Test
    void checkShowsPagedCountsLimitsAndLeak() throws Exception {
        // 46 names fill page 1 of the check view and the admin list and leave one for page 2; page
        // 1 holds items in slots up to 44.
        var names = Stream.of(Material.values()).filter(m -> !m.isAir()).map(Enum::name).sorted().limit(46).toList();
        server.shutdown();
        // Both files are written while the server is stopped, so startServer loads them fresh.
        Files.writeString(root.resolve("plugins/ItemCap/LimitedItems.yml"), "limited-items:\n"
                + names.stream().map(n -> "  " + n + ": {limit: 5, per-player-limit: 3}\n").collect(Collectors.joining()));
        // ANCIENT_DEBRIS has 2 crafted against a limit of 5, so Available is 5 - 2 = 3, and its
        // leak text shows as the last lore line.
        Files.writeString(root.resolve("plugins/ItemCap/ItemStatus.yml"), "crafted_counts: {ANCIENT_DEBRIS: 2}\nleaks: {ANCIENT_DEBRIS: 'x: ~100'}\n");
        startServer();
        StandInPlayer p = join("Bob", false);
        p.performCommand("ic check");
        assertEquals("ItemCap - Page 1", title(p));
        assertEquals("Ancient Debris|Collected: 2|Available: 3|Per-player limit: 3|Last leak: x: ~100", at(p, 0));
        assertEquals("Anvil|Collected: 0|Available: 5|Per-player limit: 3", at(p, 1));
        // Clicks in the check view are cancelled, so the shown items can't be taken.
        assertTrue(p.click(0).isCancelled());
        // Slot 53 moves to the next page and slot 45 back.
        p.click(53);
        assertEquals("ItemCap - Page 2", title(p));
        assertEquals("Ender Chest|Collected: 0|Available: 5|Per-player limit: 3", at(p, 0));
        // Empty slots in the check view hold a filler item with a blank name, while the admin list
        // leaves them empty and at() gives null.
        assertEquals(" ", at(p, 1));
        p.click(45);
        assertEquals("ItemCap - Page 1", title(p));
        // the admin list pages too
        StandInPlayer op = join("Op", true);
        op.performCommand("ic menu");
        op.click(15);
        op.click(53);
        assertEquals("Edit items (Page 2)", title(op));
        assertNotNull(at(op, 0));
        assertNull(at(op, 1));
        op.click(45);
        assertEquals("Edit items (Page 1)", title(op));
        assertNotNull(at(op, 44));
    }

    @Test
    void checkShowsWhatIsLeftNotBelowZeroAndUnlimitedOnlyForMinusOne() throws Exception {
        write("LimitedItems.yml", "limited-items:\n  DIAMOND: {limit: 3}\n  EMERALD: {limit: -1}\n");
        console("ic reload");
        // Three are crafted against a limit of 3, then the limit drops to 1; Available must show 0
        // rather than 1 - 3 = -2. The per-player limit keeps its default and shows Unlimited.
        plugin.markCrafted(Material.DIAMOND, 3, null);
        console("ic set DIAMOND 1");
        StandInPlayer p = join("Alex", true);
        p.performCommand("ic check");
        assertEquals("Diamond|Collected: 3|Available: 0|Per-player limit: Unlimited", at(p, 0));
        // Only EMERALD's limit of -1 shows as Unlimited.
        assertEquals("Emerald|Collected: 0|Available: Unlimited|Per-player limit: Unlimited", at(p, 1));
        // The item at its cap carries enchantments; the one with no limit carries none.
        assertFalse(p.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getEnchants().isEmpty());
        assertTrue(p.getOpenInventory().getTopInventory().getItem(1).getItemMeta().getEnchants().isEmpty());
        // Clicking in the check view sends the player no message.
        int said = p.getMessages().size();
        assertTrue(p.click(0).isCancelled());
        assertEquals(said, p.getMessages().size());
    }

    @Test
    void adminMenuOpensReloadSystemsAndEditItems() {
        StandInPlayer bob = join("Bob", false);
        bob.performCommand("ic menu");
        assertEquals("You don't have permission to open the admin menu.", said(bob));
        StandInPlayer p = join("Alex", true);
        p.performCommand("ic menu");
        assertEquals("ItemCap Admin", title(p));
        // The three actions are in slots 11, 13 and 15.
        assertEquals(List.of("Reload", "Systems", "Edit items"), List.of(at(p, 11), at(p, 13), at(p, 15)));
        // Slot 29 does nothing, so the admin screen stays open.
        p.click(29);
        assertEquals("ItemCap Admin", title(p));
        p.click(11);
        assertEquals("Reload Config?", title(p));
        // On the confirm screen slot 11 performs the reload.
        p.click(11);
        assertEquals("ItemCap reloaded.", said(p));
        p.performCommand("ic menu");
        p.click(13);
        assertEquals("Systems", title(p));
        // Slot 28 doesn't toggle global-limit-checks; its toggle is slot 10.
        p.click(28);
        assertTrue(plugin.isSystemEnabled("global-limit-checks"));
        // Slot 22 on Systems and slot 49 on the item list both lead back to the admin screen.
        p.click(22);
        assertEquals("ItemCap Admin", title(p));
        p.click(15);
        assertEquals("Edit items (Page 1)", title(p));
        p.click(49);
        assertEquals("ItemCap Admin", title(p));
    }

    @Test
    void systemsScreenTogglesConfig() throws Exception {
        StandInPlayer p = join("Alex", true);
        p.performCommand("ic menu");
        p.click(13);
        assertEquals("Global limits|Counts and caps crafted items|Enabled|Click to toggle", at(p, 10));
        // Each toggle rewrites config.yml at once; slot 10 controls global-limit-checks and slot
        // 15 controls potion-effects.
        p.click(10);
        assertTrue(at(p, 10).contains("Disabled"));
        assertTrue(data("config.yml").contains("global-limit-checks: false"));
        p.click(15);
        assertTrue(data("config.yml").contains("potion-effects: false"));
        p.click(10);
        assertTrue(data("config.yml").contains("global-limit-checks: true"));
        assertTrue(at(p, 10).contains("Enabled"));
    }

    @Test
    void editItemSettingsEffectsAndRemove() throws Exception {
        StandInPlayer p = settings();
        // Opening an item's settings must not send the not-tagged warning.
        assertFalse(p.getMessages().contains("This limited item is not tagged and can't be moved."));
        // Slot 40 leaves DIAMOND limited; removal is slot 22, used later.
        p.click(40);
        assertTrue(plugin.isItemLimited(Material.DIAMOND));
        StandInPlayer bob = join("Bob", false);
        // Bob's three diamonds are not tagged, so they don't count; only the later tag of one
        // raises the count to 1.
        bob.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        assertEquals("Block ender chest|Disabled", at(p, 10));
        p.click(10);
        assertEquals("Block ender chest|Enabled", at(p, 10));
        assertTrue(plugin.getOptions(Material.DIAMOND).isBlockEnder());
        // Slots 12, 4 and 14 prompt for the limit, the per-player limit and the chest timer; each
        // answer updates that slot's label and LimitedItems.yml.
        p.click(12);
        assertEquals("Type the new limit for DIAMOND in chat (or 'cancel').", said(p));
        chat(p, "7");
        assertEquals("Limit of DIAMOND set to 7.", said(p));
        assertEquals("Limit: 7", at(p, 12));
        p.click(4);
        chat(p, "2");
        assertEquals("Per-player limit for DIAMOND set to 2", said(p));
        assertEquals("Per-player limit: 2", at(p, 4));
        p.click(14);
        // A timer is typed with a unit, e.g. 5m, and kept as that text.
        chat(p, "5m");
        assertEquals("Chest timer of DIAMOND set to 5m (5m).", said(p));
        assertEquals("Chest timer: 5m", at(p, 14));
        String file = data("LimitedItems.yml");
        assertTrue(file.contains("limit: 7") && file.contains("per-player-limit: 2") && file.contains("chest-timer: 5m")
                && file.contains("block-ender: true"), file);
        // Slot 20 lists online players and waits for an answer in the form <player> <amount>;
        // afterwards the settings screen is still open.
        p.click(20);
        assertEquals("Online: Alex, Bob", said(p));
        chat(p, "Bob 1");
        assertTrue(p.getMessages().contains("Tagged 1x DIAMOND for Bob."));
        assertEquals(1, plugin.getCrafted(Material.DIAMOND));
        assertEquals("Settings: DIAMOND", title(p));
        p.click(16);
        assertEquals("Effects: DIAMOND", title(p));
        // SPEED is found by name, since its slot depends on the list of effects.
        int speed = find(p, "SPEED");
        assertEquals("SPEED|Not applied|Click to add", at(p, speed));
        // The first click prompts for an amplifier, and the answer 2 adds the effect; a second
        // click removes it from both the screen and the file.
        p.click(speed);
        assertEquals("Type the amplifier for SPEED in chat, 1 or more, -1 for unbounded (or 'cancel').", said(p));
        chat(p, "2");
        assertEquals("Effect SPEED 2 added to DIAMOND.", said(p));
        assertEquals("SPEED|Applied|Click to remove", at(p, speed));
        assertTrue(data("LimitedItems.yml").contains("type: SPEED"));
        assertEquals(2, plugin.getEffects(Material.DIAMOND).get(0).getAmplifier());
        p.click(speed);
        assertEquals("Effect removed from DIAMOND", said(p));
        assertEquals("SPEED|Not applied|Click to add", at(p, speed));
        assertFalse(data("LimitedItems.yml").contains("SPEED"));
        // Slot 49 goes from effects back to settings, and slot 18 from settings back to the list.
        p.click(49);
        assertEquals("Settings: DIAMOND", title(p));
        p.click(18);
        assertEquals("Edit items (Page 1)", title(p));
        // Slot 81 lies past the top inventory's last slot, 53, so the list stays open.
        p.click(81);
        assertEquals("Edit items (Page 1)", title(p));
        p.click(0);
        // Slot 22 removes DIAMOND's limit, deletes its entry and goes back to the list.
        p.click(22);
        assertEquals("Limit removed from DIAMOND", said(p));
        assertEquals("Edit items (Page 1)", title(p));
        assertFalse(plugin.isItemLimited(Material.DIAMOND));
        assertFalse(data("LimitedItems.yml").contains("DIAMOND"));
    }

    @Test
    void twoAdminsEachKeepTheirOwnListItemAndEffects() {
        console("ic set diamond 5");
        console("ic set gold_ingot 5");
        StandInPlayer a = join("Alex", true), b = join("Bob", true);
        // Both admins open DIAMOND's settings and then go back, so each has a list screen of their
        // own.
        for (StandInPlayer p : List.of(a, b)) {
            p.performCommand("ic menu");
            p.click(15);
            p.click(find(p, "DIAMOND"));
            p.click(18);
        }
        // Clicks on the list are cancelled, yet they still open that item's settings.
        assertTrue(a.click(find(a, "DIAMOND")).isCancelled());
        assertEquals("Settings: DIAMOND", title(a));
        b.click(find(b, "GOLD_INGOT"));
        // Alex's toggle in slot 10 changes only DIAMOND while Bob has GOLD_INGOT open, so each
        // screen keeps its own item.
        a.click(10);
        assertTrue(plugin.getOptions(Material.DIAMOND).isBlockEnder());
        assertFalse(plugin.getOptions(Material.GOLD_INGOT).isBlockEnder());
        a.click(16);
        b.click(16);
        // Going back from effects returns Alex to DIAMOND, even though Bob opened effects for
        // GOLD_INGOT in between.
        a.click(49);
        assertEquals("Settings: DIAMOND", title(a));
    }

    @Test
    void chatEditErrors() throws Exception {
        StandInPlayer p = settings();
        p.click(12);
        // CANCEL in capitals still cancels and isn't shown in chat; the next 7 is then plain chat
        // and leaves the limit at 5.
        chat(p, "CANCEL");
        assertEquals("Edit cancelled.", said(p));
        chat(p, "7");
        assertEquals(5, plugin.getLimit(Material.DIAMOND));
        assertTrue(server.output().contains("<Alex> 7"));
        assertFalse(server.output().contains("<Alex> CANCEL"));
        p.performCommand("ic menu");
        p.click(15);
        p.click(0);
        p.click(12);
        chat(p, "lots");
        // The reply carries the NumberFormatException's message.
        assertEquals("Not a number: For input string: \"lots\"", said(p));
        assertEquals(5, plugin.getLimit(Material.DIAMOND));
        p.performCommand("ic menu");
        p.click(15);
        p.click(0);
        p.click(16);
        p.click(find(p, "SPEED"));
        // 0 is refused, because an amplifier must be at least 1 or exactly -1, and no effect is
        // added.
        chat(p, "0");
        assertEquals("The amplifier must be 1 or more, or -1.", said(p));
        assertTrue(plugin.getEffects(Material.DIAMOND).isEmpty());
        p.performCommand("ic menu");
        p.click(15);
        p.click(0);
        p.click(20);
        chat(p, "Nobody");
        assertEquals("Player not found or offline.", said(p));
        // Called directly, the add-effect mode expects the effect name and an optional amplifier
        // in one line.
        plugin.startChatEdit(p, Material.DIAMOND, "add-effect");
        assertEquals("Type <effect> [amplifier] in chat (or 'cancel').", said(p));
        chat(p, "flying 2");
        assertEquals("Unknown effect: flying", said(p));
        plugin.startChatEdit(p, Material.DIAMOND, "add-effect");
        // The effect name is accepted in lower case and stored as SPEED, and -1 is a valid
        // amplifier.
        chat(p, "speed -1");
        assertEquals("Effect SPEED -1 added to DIAMOND.", said(p));
        assertTrue(data("LimitedItems.yml").contains("amplifier: -1"));
        p.performCommand("ic menu");
        p.click(15);
        // On the edit list, an item's lore ends with its effects, one per line.
        assertTrue(at(p, 0).endsWith("|Effects:|- SPEED -1"), at(p, 0));
    }
}
