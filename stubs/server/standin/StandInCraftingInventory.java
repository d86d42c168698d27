// Stand-in for the Paper API (no Paper server here): a crafting grid, slot 0 the result, then the matrix.
package standin;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    /** A crafting table: result and a 3x3 matrix. */
    public StandInCraftingInventory(InventoryHolder holder) {
        this(InventoryType.WORKBENCH, holder);
    }

    /** WORKBENCH (3x3) or CRAFTING (the player's 2x2 grid). */
    public StandInCraftingInventory(InventoryType type, InventoryHolder holder) {
        super(type, type.getDefaultSize(), holder);
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }

    @Override
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(items, 1, items.length);
    }

    @Override
    public void setMatrix(ItemStack[] contents) {
        if (contents.length > items.length - 1) throw new IllegalArgumentException("Invalid inventory size; expected " + (items.length - 1) + " or less");
        for (int i = 1; i < items.length; i++) setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
    }
}
