// Stand-in for the Paper API (no Paper server here): org.bukkit.event.block.BlockBurnEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's event, it has no getHandlers() or static getHandlerList().
 */
public class BlockBurnEvent extends BlockEvent implements Cancellable {
    private final Block ignitingBlock;
    private boolean cancelled;

    public BlockBurnEvent(Block block, Block ignitingBlock) {
        super(block);
        this.ignitingBlock = ignitingBlock;
    }

    public Block getIgnitingBlock() {
        return ignitingBlock;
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
