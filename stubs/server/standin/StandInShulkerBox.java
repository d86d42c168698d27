// Stand-in server (no Paper server here): a shulker box state with its own 27 slots; detached (block null) inside an item's meta.
package standin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.inventory.InventoryType;

public class StandInShulkerBox extends StandInContainer implements ShulkerBox {
    public StandInShulkerBox(Block blockOrNull) {
        super(blockOrNull, InventoryType.SHULKER_BOX, 27);
    }

    @Override
    public Material getType() {
        return block == null ? Material.SHULKER_BOX : block.getType();
    }
}
