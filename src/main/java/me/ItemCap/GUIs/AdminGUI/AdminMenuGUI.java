/*
 * Builds a 27-slot admin menu with three buttons and maps clicks on them. Slot 11 asks for
 * confirmation before reloading the plugin, slot 13 opens the systems screen and slot 15 opens the
 * material list, the last two through the GUI manager. Clicks on other slots do nothing.
 */
package me.ItemCap.GUIs.AdminGUI;

import me.ItemCap.GUIs.BaseGUI;
import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminMenuGUI extends BaseGUI implements Listener {

    public AdminMenuGUI(ItemCap plugin) {
        super(plugin);
    }

    @Override
    protected Inventory createInventory(Player player) {
        Inventory gui = Bukkit.createInventory(
                null,
                27,
                TextUtil.comp(ChatColor.DARK_AQUA + plugin.tr("gui.admin-menu.title"))
        );

        gui.setItem(11, createButton(Material.REPEATER, ChatColor.GREEN + plugin.tr("gui.admin-menu.reload")));
        gui.setItem(13, createButton(Material.COMPARATOR, ChatColor.AQUA + plugin.tr("gui.admin-menu.systems")));
        gui.setItem(15, createButton(Material.BOOK, ChatColor.YELLOW + plugin.tr("gui.admin-menu.edit-items")));

        return gui;
    }

    /**
     * Sets only the display name; when the item has no meta, the plain item is returned.
     */
    private ItemStack createButton(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void handleClick(Player player, int slot) {
        switch (slot) {
            // The reload is passed as a callback, so it runs only if the confirm screen invokes
            // it.
            case 11 -> plugin.getConfirmGUI().open(player, plugin.tr("gui.confirm.reload"), () -> plugin.reloadPlugin(player));
            case 13 -> plugin.getGuiManager().openGUI(player, plugin.getSystemsGUI());
            case 15 -> plugin.getGuiManager().openGUI(player, plugin.getAdminEditGUI());
        }
    }
}
