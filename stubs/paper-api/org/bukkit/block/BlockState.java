// Stand-in for the Paper API (no Paper server here): org.bukkit.block.BlockState.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();

    Material getType();

    World getWorld();

    Location getLocation();
}
