// Stand-in for the Paper API (no Paper server here): the player's 41 slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public StandInPlayerInventory(HumanEntity holder) {
        super(InventoryType.PLAYER, 41, holder);
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
