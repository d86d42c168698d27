// Stand-in server (no Paper server here): a block; its state lives as long as its type (containers keep their items).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private BlockState state;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public void setType(Material type) {
        this.type = type;
        this.state = null;
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** The live state: a Container for chests, barrels, hoppers, droppers and dispensers, a ShulkerBox for shulker boxes. */
    @Override
    public BlockState getState() {
        if (state == null) {
            state = switch (type.name()) {
                case "CHEST", "TRAPPED_CHEST" -> new StandInContainer(this, InventoryType.CHEST, 27);
                case "BARREL" -> new StandInContainer(this, InventoryType.BARREL, 27);
                case "HOPPER" -> new StandInContainer(this, InventoryType.HOPPER, 5);
                case "DROPPER" -> new StandInContainer(this, InventoryType.DROPPER, 9);
                case "DISPENSER" -> new StandInContainer(this, InventoryType.DISPENSER, 9);
                default -> type.name().endsWith("SHULKER_BOX") ? new StandInShulkerBox(this) : new StandInBlockState(this);
            };
        }
        return state;
    }

    /** The block's own item (not a container's contents); nothing for air. */
    @Override
    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        if (!type.isAir()) drops.add(new ItemStack(type));
        return drops;
    }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + " " + x + "," + y + "," + z + " " + type + "}";
    }
}
