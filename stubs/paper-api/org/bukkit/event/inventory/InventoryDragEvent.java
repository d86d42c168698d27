// Stand-in for the Paper API (no Paper server here): org.bukkit.event.inventory.InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final boolean rightClick;
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
                              Map<Integer, ItemStack> slots) {
        super(what);
        this.rightClick = right;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() {
        // Returns the stored map itself, so callers can change it; Bukkit hands out an
        // unmodifiable view.
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    public void setCursor(ItemStack newCursor) {
        this.newCursor = newCursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor == null ? null : oldCursor.clone();
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
