package me.ItemCap.GUIs;

import me.ItemCap.ItemCap;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Base for single-inventory menus. Subclasses build the inventory and map slot clicks to actions.
 */
public abstract class BaseGUI {

    protected final ItemCap plugin;
    protected Inventory inventory;

    public BaseGUI(ItemCap plugin) {
        this.plugin = plugin;
    }

    // GUI inventory creation
    protected abstract Inventory createInventory(Player player);

    // Handle item clicks to GUI
    public abstract void handleClick(Player player, int slot);

    // Open GUI for player
    public void open(Player player) {
        // Builds a new inventory on every open. It must exist before tracking, because GUIManager
        // stores this exact instance.
        this.inventory = createInventory(player);
        player.openInventory(inventory);
        plugin.getGuiManager().trackOpenGUI(player, this);
    }

    // Handle click events generically
    public void onClick(InventoryClickEvent e) {
        // Cancels first so no item can be moved out of the menu. It passes the slot index within
        // the clicked inventory.
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        handleClick(player, e.getSlot());
    }

    // Return inventory for GUI tracking
    public Inventory getInventory() {
        return inventory;
    }
}
