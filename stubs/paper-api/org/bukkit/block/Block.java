// Stand-in for the Paper API (no Paper server here): org.bukkit.block.Block.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    World getWorld();

    Location getLocation();

    BlockState getState();

    Collection<ItemStack> getDrops();
}
