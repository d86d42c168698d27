/*
 * Shows a 27-slot screen of on/off toggles for five plugin systems, each identified by a string
 * key. SLOT_SYSTEMS maps a slot to its key and SYSTEM_ICONS maps a key to its icon. A click on a
 * mapped slot flips that system's enabled flag in the plugin and reopens the screen so the lore
 * redraws; slot 22 returns to the admin menu.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.ItemCap.GUIs.BaseGUI;
import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.TextUtil;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SystemsGUI extends BaseGUI {

    /**
     * Insertion-ordered slot-to-key map; slot 13 is left empty. A new system needs an entry here,
     * an icon below and the translation keys gui.systems.<key> and gui.systems.desc.<key>.
     */
    private static final Map<Integer, String> SLOT_SYSTEMS = new LinkedHashMap<>();
    /**
     * A key with no icon here falls back to a lever in createToggle.
     */
    private static final Map<String, Material> SYSTEM_ICONS = new LinkedHashMap<>();
    private static final int BACK_SLOT = 22;

    static {
        SLOT_SYSTEMS.put(10, "global-limit-checks");
        SLOT_SYSTEMS.put(11, "per-player-limit-checks");
        SLOT_SYSTEMS.put(12, "ender-chest-block");
        SLOT_SYSTEMS.put(14, "chest-leak-timer");
        SLOT_SYSTEMS.put(15, "potion-effects");

        SYSTEM_ICONS.put("global-limit-checks", Material.REDSTONE);
        SYSTEM_ICONS.put("per-player-limit-checks", Material.PLAYER_HEAD);
        SYSTEM_ICONS.put("ender-chest-block", Material.ENDER_CHEST);
        SYSTEM_ICONS.put("chest-leak-timer", Material.CLOCK);
        SYSTEM_ICONS.put("potion-effects", Material.POTION);
    }

    public SystemsGUI(ItemCap plugin) {
        super(plugin);
    }

    @Override
    protected Inventory createInventory(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, TextUtil.comp(ChatColor.DARK_PURPLE + plugin.tr("gui.systems.title")));

        for (Map.Entry<Integer, String> entry : SLOT_SYSTEMS.entrySet()) {
            gui.setItem(entry.getKey(), createToggle(entry.getValue()));
        }

        gui.setItem(BACK_SLOT, createButton(Material.ARROW, ChatColor.YELLOW + plugin.tr("gui.systems.back")));
        return gui;
    }

    @Override
    public void handleClick(Player player, int slot) {
        if (slot == BACK_SLOT) {
            plugin.getGuiManager().openGUI(player, plugin.getAdminMenuGUI());
            return;
        }

        String key = SLOT_SYSTEMS.get(slot);
        // Slots outside the map, including empty ones, are ignored.
        if (key == null) return;

        boolean newState = !plugin.isSystemEnabled(key);
        plugin.setSystemEnabled(key, newState);
        // Reopening rebuilds every toggle from isSystemEnabled, so the clicked one shows its new
        // state.
        open(player);
    }

    private ItemStack createToggle(String key) {
        Material mat = SYSTEM_ICONS.getOrDefault(key, Material.LEVER);
        boolean enabled = plugin.isSystemEnabled(key);

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Name and description come from translation keys built from the system key, e.g.
            // gui.systems.potion-effects.
            meta.displayName(TextUtil.comp(ChatColor.YELLOW + plugin.tr("gui.systems." + key)));

            List<Component> lore = List.of(
                    colorize(plugin.tr("gui.systems.desc." + key)),
                    colorize(enabled ? plugin.tr("gui.systems.lore-enabled") : plugin.tr("gui.systems.lore-disabled")),
                    colorize(plugin.tr("gui.systems.lore-toggle"))
            );

            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private Component colorize(String text) {
        // Translates '&' color codes in translated text, unlike the other labels, which use
        // ChatColor constants.
        return TextUtil.comp(ChatColor.translateAlternateColorCodes('&', text));
    }

    private ItemStack createButton(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }
}
