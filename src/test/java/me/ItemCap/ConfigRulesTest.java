/*
 * Checks how the plugin reads its settings: duration strings, repair of incomplete item entries,
 * and effect parsing. It also covers single-item resets, pinned menu slots, a message switched off
 * by the text false, and that a removed item's count does not return. Most tests write a data file
 * and then run ic reload so the plugin reads it again.
 */
package me.ItemCap;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import me.ItemCap.Secundary.EffectData;
import standin.StandInPlayer;

class ConfigRulesTest extends PluginTest {

    /**
     * Looks for a log line with the given level prefix that contains the text; an empty level
     * matches every line that starts with a bracket.
     */
    boolean logged(String level, String text) {
        return server.output().stream().anyMatch(l -> l.startsWith("[" + level) && l.contains(text));
    }

    @Test
    void durations() {
        // 1d is 86,400,000 ms, 12H is 43,200,000 and 5m is 300,000, summing to 129,900,000; an
        // upper-case unit letter is accepted.
        assertEquals(129_900_000L, plugin.parseDuration("1d12H5m"));
        assertEquals(93_784_000L, plugin.parseDuration("1d2h3m4s"));
        assertEquals(-1L, plugin.parseDuration("-1"));
        // Both -1 and a blank string mean disabled.
        assertEquals(-1L, plugin.parseDuration(" "));
        assertEquals(0L, plugin.parseDuration("0"));
        // An explicit 0 parses without a warning; other text that yields 0 is warned about.
        assertFalse(logged("W", "is 0 ms"));
        assertEquals(0L, plugin.parseDuration("soon"));
        assertTrue(logged("W", "Parsed duration 'soon' is 0 ms"));
        assertEquals("1d12h5m", plugin.formatDuration(129_900_000L));
        // 2h is 7,200,000 ms plus 30s at 30,000; units with nothing in them are left out of the
        // output.
        assertEquals("2h30s", plugin.formatDuration(7_230_000L));
        assertEquals("Disabled", plugin.formatDuration(-1));
        assertEquals("0s", plugin.formatDuration(0));
    }

    @Test
    void loadConfigHealsMissingFields() throws Exception {
        // Lower-case diamond keeps its pinned slot and gains defaults, while the bare number form
        // EMERALD: 7 and the unknown NOPE take the other repair paths.
        write("LimitedItems.yml", "limited-items:\n  diamond:\n    limit: 4\n    slot: 3\n  EMERALD: 7\n  NOPE:\n    limit: 2\n");
        console("ic reload");
        var y = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "LimitedItems.yml"));
        var d = y.getConfigurationSection("limited-items.diamond");
        assertEquals(4, d.getInt("limit"));
        assertEquals(3, d.getInt("slot"));
        assertEquals(-1, d.getInt("per-player-limit"));
        assertFalse(d.getBoolean("block-ender", true));
        assertEquals("-1", d.getString("chest-timer"));
        assertEquals("auto", d.getString("page"));
        // The bare number is not taken as the limit; the entry is rewritten with limit 1 and an
        // auto slot.
        assertEquals(1, y.getInt("limited-items.EMERALD.limit"));
        assertEquals("auto", y.getString("limited-items.EMERALD.slot"));
        assertEquals(4, plugin.getLimit(DIAMOND));
        assertEquals(1, plugin.getLimit(EMERALD));
        assertTrue(logged("I", "Repaired missing fields for item: DIAMOND"));
        assertTrue(logged("W", "Invalid material in config: NOPE"));
    }

    @Test
    void loadConfigParsesEffects() throws Exception {
        // Four effects: one lower-case, one unknown, one with amplifier -1 and one with 0.
        write("LimitedItems.yml", "limited-items:\n  GOLDEN_APPLE:\n    limit: 2\n    effects:\n"
                + "    - {type: speed, amplifier: 2}\n    - {type: flying, amplifier: 1}\n"
                + "    - {type: JUMP_BOOST, amplifier: -1}\n    - {type: HASTE, amplifier: 0}\n");
        console("ic reload");
        var e = plugin.getEffects(GOLDEN_APPLE);
        // Only SPEED and JUMP_BOOST remain: the unknown type is dropped with a warning, and
        // amplifier 0 adds nothing.
        assertEquals(2, e.size());
        assertEquals(PotionEffectType.SPEED, e.get(0).getType());
        assertEquals(2, e.get(0).getAmplifier());
        assertEquals(PotionEffectType.JUMP_BOOST, e.get(1).getType());
        // -1 in the file is stored as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, e.get(1).getAmplifier());
        assertTrue(logged("W", "Unknown effect type 'FLYING' for item GOLDEN_APPLE"));
    }

    @Test
    void resetOneItemKeepsOtherLeaks() throws Exception {
        console("ic set DIAMOND 5");
        console("ic set EMERALD 5");
        plugin.setLeakedCoords(DIAMOND, "~100 ~64 ~200");
        plugin.setLeakedCoords(EMERALD, "~300 ~64 ~400");
        console("ic reset DIAMOND");
        assertNull(plugin.getLeakedCoords(DIAMOND));
        assertEquals("~300 ~64 ~400", plugin.getLeakedCoords(EMERALD));
        assertFalse(data("ItemStatus.yml").contains("~100"));
        assertTrue(data("ItemStatus.yml").contains("~300"));
    }

    @Test
    void amplifierZeroAddsNoEffect() throws Exception {
        // Amplifier 0 still sets the limit but writes no effects section.
        console("ic set DIAMOND 2 speed 0");
        assertTrue(plugin.getEffects(DIAMOND).isEmpty());
        assertFalse(data("LimitedItems.yml").contains("effects"));
        assertEquals("Limit of DIAMOND set to 2.", lastConsoleMessage());
    }

    @Test
    void pinnedSlotStaysAfterEdit() throws Exception {
        // DIAMOND pins slot 3; EMERALD has no pin.
        write("LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 4\n    slot: 3\n  EMERALD:\n    limit: 4\n");
        console("ic reload");
        console("ic set DIAMOND 5");
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("ic check");
        var top = alex.getOpenInventory().getTopInventory();
        // Slot 3 shows at index 2 of the check inventory, and the unpinned EMERALD takes the first
        // free index. The set command run earlier did not drop the pin.
        assertEquals(EMERALD, top.getItem(0).getType());
        assertEquals(DIAMOND, top.getItem(2).getType());
    }

    @Test
    void falseMessageSendsNothing() throws Exception {
        // Sets the unique message to the string false, which the plugin treats as off.
        write("config.yml", data("config.yml").replaceFirst("unique: .*", "unique: 'false'"));
        console("ic reload");
        console("ic set DIAMOND 3");
        StandInPlayer alex = join("Alex", false);
        alex.getInventory().addItem(new ItemStack(DIAMOND, 1));
        console("ic tag Alex DIAMOND");
        assertEquals(1, plugin.getCrafted(DIAMOND));
        assertFalse(server.output().stream().anyMatch(l -> l.endsWith("false")));
        // No log line at any level mentions the craft.
        assertFalse(logged("", "crafted a"));
    }

    @Test
    void removedItemStartsAtZero() {
        console("ic set DIAMOND 5");
        plugin.markCrafted(DIAMOND, 2, null);
        plugin.saveCraftCounts();
        // A count saved before removal must not come back when the item is limited again, nor
        // after a reload.
        plugin.removeItemLimit(DIAMOND);
        console("ic set DIAMOND 5");
        assertEquals(0, plugin.getCrafted(DIAMOND));
        console("ic reload");
        assertEquals(0, plugin.getCrafted(DIAMOND));
    }
}
