// Stand-in for the Paper API (no Paper server here): org.bukkit.event.inventory.SmithItemEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;

public class SmithItemEvent extends InventoryClickEvent {
    public SmithItemEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view, type, slot, click, action);
    }

    public SmithItemEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action, int key) {
        super(view, type, slot, click, action, key);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) super.getInventory();
    }
}
