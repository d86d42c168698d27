/*
 * Shows a 27-slot yes/no menu and runs a stored callback when the player confirms. open records
 * the title and the callback under the player's UUID, then BaseGUI.open builds the inventory
 * through createInventory and registers it. Slot 11 removes and runs the callback, slot 15 only
 * removes it, and both close the menu.
 */
package me.ItemCap.GUIs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmGUI extends BaseGUI {

    /**
     * Static, so all ConfirmGUI instances share it. There is one pending action per player, and a
     * second open replaces the first.
     */
    private static final Map<UUID, Runnable> confirmActions = new HashMap<>();
    private String title;

    public ConfirmGUI(ItemCap plugin) {
        super(plugin);
    }

    /**
     * Open the confirmation GUI for a player.
     * @param player The player viewing the GUI
     * @param title The title shown in the inventory
     * @param onConfirm The action to run on confirm
     */
    public void open(Player player, String title, Runnable onConfirm) {
        // Both must be set before super.open, because createInventory reads the title.
        this.title = title;
        confirmActions.put(player.getUniqueId(), onConfirm);
        super.open(player); // Let BaseGUI open and track
    }

    @Override
    protected Inventory createInventory(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, TextUtil.comp(ChatColor.RED + title));

        gui.setItem(11, createItem(Material.GREEN_WOOL, ChatColor.GREEN + plugin.tr("gui.confirm.confirm")));
        gui.setItem(15, createItem(Material.RED_WOOL, ChatColor.RED + plugin.tr("gui.confirm.cancel")));

        return gui;
    }

    @Override
    public void handleClick(Player player, int slot) {
        UUID uuid = player.getUniqueId();

        // Clicks with no pending action are ignored, such as after the action has already run.
        if (!confirmActions.containsKey(uuid)) return;

        if (slot == 11) { // Confirm
            // Removed before running, so a repeated confirm click cannot run the action twice, and
            // it is gone even if it throws.
            Runnable action = confirmActions.remove(uuid);
            try {
                action.run();
            } catch (Exception ex) {
                Bukkit.getLogger().warning("Confirm action failed: " + ex.getMessage());
            }
            player.closeInventory();

        } else if (slot == 15) { // Cancel
            confirmActions.remove(uuid);
            player.closeInventory();
        }
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }
}
