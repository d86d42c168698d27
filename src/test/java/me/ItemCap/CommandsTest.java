/*
 * Runs /ic subcommands from the console and from joined players. It checks the exact replies, the
 * limits and counts the plugin reports, and the text written to its data files. Console replies
 * pile up in one list for the whole test, so some checks pick messages by position.
 */
package me.ItemCap;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandsTest extends PluginTest {

    /**
     * Every message the console has received in this test, oldest first.
     */
    List<String> msgs() {
        return server.getConsoleSender().getMessages();
    }

    /**
     * Sums stack amounts rather than stacks, so one tagged stack of 2 counts as 2.
     */
    int countTagged(StandInPlayer p) {
        int n = 0;
        for (ItemStack i : p.getInventory().getContents()) if (plugin.isItemTagged(i)) n += i.getAmount();
        return n;
    }

    /**
     * Joins with the false flag, as the permissions test does for a player it expects to be
     * refused, and hands over an untagged stack.
     */
    StandInPlayer holder(String name, Material m, int n) {
        StandInPlayer p = join(name, false);
        p.getInventory().addItem(new ItemStack(m, n));
        return p;
    }

    @Test
    void help() {
        // No arguments, help, and an unknown subcommand all end with the same help line.
        for (String c : new String[]{"ic", "ic help", "ic nope"}) {
            console(c);
            assertEquals("/ic tag <player> <item> [amount] - manually tag an untagged item as limited", lastConsoleMessage());
        }
        assertEquals(3, msgs().stream().filter("=== ItemCap Help ==="::equals).count());
        assertTrue(msgs().contains("/ic set <item> <amount> [effect amplifier] - limit an item"));
    }

    @Test
    void set() throws Exception {
        console("ic set diamond_sword 3 SPEED 2");
        // The effect reply comes before the limit reply.
        assertEquals(List.of("Effect SPEED 2 added to DIAMOND_SWORD.", "Limit of DIAMOND_SWORD set to 3."), msgs());
        assertEquals(3, plugin.getLimit(DIAMOND_SWORD));
        // The saved YAML holds the limit and, nested under the item, the effect's type and
        // amplifier.
        assertTrue(data("LimitedItems.yml").matches("(?s).*DIAMOND_SWORD:.*limit: 3.*type: SPEED\\s+amplifier: 2.*"));
        console("ic set STONE x");
        assertEquals("The amount must be a number.", lastConsoleMessage());
        console("ic set NOPE 3");
        assertEquals("Invalid item or amount.", lastConsoleMessage());
        console("ic set STONE -2");
        assertEquals("Invalid item or amount.", lastConsoleMessage());
        // A bad amplifier aborts the whole command, so STONE stays unlimited.
        console("ic set STONE 2 SPEED x");
        assertEquals("The amplifier must be a number.", lastConsoleMessage());
        assertFalse(plugin.isItemLimited(STONE));
        console("ic set STONE 2 fly 1");
        // The first set produced two replies and each of the four rejected commands one, so this
        // pair sits at positions 6 and 7. An unknown effect still lets the limit be set.
        assertEquals(List.of("Unknown effect: fly", "Limit of STONE set to 2."), msgs().subList(6, 8));
        console("ic set EMERALD 0");
        // Follows the pair above at position 8; EMERALD's limit reply takes 9, so the next pair
        // starts at 10.
        assertEquals("No effect set.", msgs().get(8));
        assertTrue(plugin.isItemLimited(EMERALD) && plugin.getEffects(STONE).isEmpty());
        // A namespaced key is not accepted as an effect name.
        console("ic set NETHER_STAR 2 minecraft:speed 1");
        assertEquals(List.of("Unknown effect: minecraft:speed", "Limit of NETHER_STAR set to 2."), msgs().subList(10, 12));
    }

    @Test
    void reset() throws Exception {
        console("ic set DIAMOND 5");
        console("ic set EMERALD 5");
        plugin.markCrafted(DIAMOND, 2, null);
        plugin.markCrafted(EMERALD, 3, null);
        plugin.setLeakedCoords(EMERALD, "~10 ~60 ~20");
        // Lower-case names are accepted, and only the named item is reset.
        console("ic reset diamond");
        assertEquals("Crafted count of DIAMOND was reset.", lastConsoleMessage());
        assertEquals(0, plugin.getCrafted(DIAMOND));
        assertEquals(3, plugin.getCrafted(EMERALD));
        // all clears counts and leak coordinates, both in memory and in ItemStatus.yml.
        console("ic reset all");
        assertEquals("All crafted counts and leaks were reset.", lastConsoleMessage());
        assertEquals(0, plugin.getCrafted(EMERALD));
        assertNull(plugin.getLeakedCoords(EMERALD));
        assertFalse(data("ItemStatus.yml").contains("~10"));
        console("ic reset STONE");
        assertEquals("That item is not limited or does not exist.", lastConsoleMessage());
    }

    @Test
    void tag() throws Exception {
        console("ic set DIAMOND 3");
        // Edits the saved file to give DIAMOND a per-player limit of 2, then reloads so the plugin
        // reads it.
        write("LimitedItems.yml", data("LimitedItems.yml").replace("per-player-limit: -1", "per-player-limit: 2"));
        console("ic reload");
        StandInPlayer alex = holder("Alex", DIAMOND, 5), bob = holder("Bob", DIAMOND, 5);
        // Alex holds 5 untagged diamonds, but the per-player limit lets only 2 be tagged.
        console("ic tag Alex DIAMOND 5");
        assertEquals("Tagged 2x DIAMOND for Alex.", lastConsoleMessage());
        assertTrue(alex.getMessages().contains("An admin manually tagged 2x DIAMOND in your inventory as limited."));
        console("ic tag Alex DIAMOND");
        assertTrue(lastConsoleMessage().startsWith("No room to tag more DIAMOND for Alex"));
        // Bob could also take 2, but the global limit of 3 leaves only 1 after Alex's 2.
        console("ic tag Bob DIAMOND 5");
        assertEquals("Tagged 1x DIAMOND for Bob.", lastConsoleMessage());
        console("ic tag Bob DIAMOND");
        assertEquals("Global limit for DIAMOND is already reached (3/3).", lastConsoleMessage());
        assertEquals(2, countTagged(alex));
        assertEquals(1, countTagged(bob));
        // Manual tagging raises the crafted count by what was tagged: 2 + 1 = 3.
        assertEquals(3, plugin.getCrafted(DIAMOND));
        console("ic tag Nobody DIAMOND");
        assertEquals("Player not found or offline.", lastConsoleMessage());
        console("ic tag Bob STONE");
        assertEquals("That item is not limited.", lastConsoleMessage());
    }

    @Test
    void version() {
        console("ic version");
        assertEquals("ItemCap version 1.0.0", lastConsoleMessage());
    }

    @Test
    void reload() throws Exception {
        write("LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 4\n");
        console("ic reload");
        assertEquals("ItemCap reloaded.", lastConsoleMessage());
        assertEquals(4, plugin.getLimit(DIAMOND));
        write("LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 6\n");
        StandInPlayer alex = join("Alex", true);
        // A player gets a confirmation inventory rather than an immediate reload. The limit stays
        // 4 until slot 11 is clicked.
        alex.performCommand("ic reload");
        assertTrue(alex.getOpenInventory().getTitle().endsWith("Reload Config?"));
        assertEquals(4, plugin.getLimit(DIAMOND));
        alex.click(11);
        assertEquals(6, plugin.getLimit(DIAMOND));
        assertTrue(alex.getMessages().contains("ItemCap reloaded."));
    }

    @Test
    void permissions() {
        StandInPlayer bob = join("Bob", false);
        for (String c : new String[]{"set STONE 1", "reset all", "tag Bob STONE", "reload", "version", "menu"}) bob.performCommand("ic " + c);
        // Five refusals use the general text; the menu has its own refusal, which is the seventh
        // message Bob received.
        assertEquals(5, bob.getMessages().stream().filter("You don't have permission to do that."::equals).count());
        assertEquals("You don't have permission to open the admin menu.", bob.getMessages().get(6));
        assertFalse(plugin.isItemLimited(STONE));
        // This one permission node is enough for set.
        bob.addPermission("ItemCap.set");
        bob.performCommand("ic set STONE 1");
        assertTrue(plugin.isItemLimited(STONE));
    }

    @Test
    void tabCompletion() {
        var con = server.getConsoleSender();
        join("Alex", false);
        console("ic set DIAMOND 1");
        // Candidates are filtered by prefix and keep their list order.
        assertEquals(List.of("reload", "reset"), server.tabComplete(con, "ic re"));
        assertEquals(List.of("all", "DIAMOND"), server.tabComplete(con, "ic reset "));
        assertTrue(server.tabComplete(con, "ic set diamond_s").containsAll(List.of("DIAMOND_SWORD", "DIAMOND_SHOVEL")));
        // Effects at the fourth argument match regardless of case.
        assertEquals(List.of("SPEED"), server.tabComplete(con, "ic set STONE 1 spe"));
        assertEquals(List.of("Alex"), server.tabComplete(con, "ic tag a"));
        assertEquals(List.of("DIAMOND"), server.tabComplete(con, "ic tag Alex "));
    }
}
