// Stand-in server (no Paper server here): a plain block state; block is null for a state not placed in a world.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class StandInBlockState implements BlockState {
    protected final Block block;

    public StandInBlockState(Block block) {
        this.block = block;
    }

    @Override
    public Block getBlock() {
        if (block == null) throw new IllegalStateException("The blockState must be placed to call this method");
        return block;
    }

    @Override
    public Material getType() {
        return block == null ? Material.AIR : block.getType();
    }

    @Override
    public World getWorld() {
        return block == null ? null : block.getWorld();
    }

    @Override
    public Location getLocation() {
        return block == null ? null : block.getLocation();
    }
}
