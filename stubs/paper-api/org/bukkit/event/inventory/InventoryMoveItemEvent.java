// Stand-in for the Paper API (no Paper server here): org.bukkit.event.inventory.InventoryMoveItemEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory sourceInventory;
    private final Inventory destinationInventory;
    private final boolean didSourceInitiate;
    private ItemStack itemStack;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory,
                                  boolean didSourceInitiate) {
        this.sourceInventory = sourceInventory;
        this.itemStack = itemStack;
        this.destinationInventory = destinationInventory;
        this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getSource() {
        return sourceInventory;
    }

    public ItemStack getItem() {
        return itemStack.clone();
    }

    public void setItem(ItemStack itemStack) {
        // A null item fails with a NullPointerException here, while Bukkit rejects it with an
        // IllegalArgumentException.
        this.itemStack = itemStack.clone();
    }

    public Inventory getDestination() {
        return destinationInventory;
    }

    public Inventory getInitiator() {
        return didSourceInitiate ? sourceInventory : destinationInventory;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
