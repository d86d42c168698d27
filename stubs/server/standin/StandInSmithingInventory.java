// Stand-in for the Paper API (no Paper server here): a smithing table (0 template, 1 base, 2 addition, 3 result).
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

public class StandInSmithingInventory extends StandInInventory implements SmithingInventory {
    public StandInSmithingInventory(InventoryHolder holder) {
        super(InventoryType.SMITHING, 4, holder);
    }

    @Override
    public ItemStack getResult() {
        return getItem(3);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(3, newResult);
    }
}
