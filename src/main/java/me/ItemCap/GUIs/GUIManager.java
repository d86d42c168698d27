/*
 * Remembers, per player, which BaseGUI is open and the inventory it built, so clicks reach that
 * menu's handleClick. Entries come from trackOpenGUI, called by BaseGUI.open, and from openGUI.
 * They are dropped on any inventory close or by closeGUI. The constructor ignores its argument.
 */
package me.ItemCap.GUIs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.ItemCap.ItemCap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class GUIManager implements Listener {

    /**
     * Keyed by the Player object itself; both maps are written and cleared together.
     */
    private final Map<Player, BaseGUI> openGUIs = new HashMap<>();
    private final Map<Player, Inventory> inventories = new HashMap<>();

    public GUIManager(ItemCap plugin) {
    }

    // Called when GUI opened
    public void trackOpenGUI(Player player, BaseGUI gui) {
        openGUIs.put(player, gui);
        inventories.put(player, gui.getInventory());
    }

    public BaseGUI getOpenGUI(Player player) { return openGUIs.get(player); }

    public void closeGUI(Player player) {
        openGUIs.remove(player);
        inventories.remove(player);
    }

    public void openGUI(Player player, BaseGUI gui) {
        openGUIs.put(player, gui);
        gui.open(player);
        // Read after gui.open, since open is where the GUI builds and stores its inventory.
        Inventory inv = gui.getInventory();
        if (inv != null) inventories.put(player, inv);
    }

    // Handle clicks safely
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof  Player player)) return;

        BaseGUI gui = openGUIs.get(player);
        if (gui == null) return;

        Inventory expected = inventories.get(player);

        // Ensure the tracked GUI is the inventory on top
        if (!Objects.equals(e.getView().getTopInventory(), expected)) return;

        // Every click is cancelled, but only clicks in the menu itself press its buttons.
        e.setCancelled(true);
        // Identity check: clicks in the player's own lower inventory are cancelled but not
        // forwarded, and getSlot is the index inside the menu.
        if (e.getClickedInventory() == expected) gui.handleClick(player, e.getSlot());
    }

    // Cleanup on close
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player player)) return;
        openGUIs.remove(player);
        inventories.remove(player);
    }
}
