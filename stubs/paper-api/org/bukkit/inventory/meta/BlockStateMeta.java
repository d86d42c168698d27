// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.meta.BlockStateMeta.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();

    void setBlockState(BlockState blockState);

    @Override
    BlockStateMeta clone();
}
