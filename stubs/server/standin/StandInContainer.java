// Stand-in server (no Paper server here): a container block state (chest, barrel, ...) holding its inventory.
package standin;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandInContainer extends StandInBlockState implements Container {
    private final Inventory inventory;

    public StandInContainer(Block block, InventoryType type, int size) {
        super(block);
        this.inventory = new StandInInventory(type, size, this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
