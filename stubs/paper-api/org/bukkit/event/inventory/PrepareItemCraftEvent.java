// Stand-in for the Paper API (no Paper server here): org.bukkit.event.inventory.PrepareItemCraftEvent (no Recipe type here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
    private final boolean repair;
    private final CraftingInventory matrix;

    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
        this.matrix = what;
        this.repair = isRepair;
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }

    public boolean isRepair() {
        return repair;
    }
}
