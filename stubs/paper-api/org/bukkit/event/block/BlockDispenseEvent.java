// Stand-in for the Paper API (no Paper server here): org.bukkit.event.block.BlockDispenseEvent (without the velocity).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's event, it declares no getHandlers() or static getHandlerList().
 */
public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private ItemStack item;
    private boolean cancelled;

    public BlockDispenseEvent(Block block, ItemStack dispensed) {
        super(block);
        this.item = dispensed;
    }

    public ItemStack getItem() {
        return item.clone();
    }

    public void setItem(ItemStack item) {
        this.item = item;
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
