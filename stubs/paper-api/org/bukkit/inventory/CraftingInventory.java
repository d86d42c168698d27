// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.CraftingInventory.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    ItemStack[] getMatrix();

    void setResult(ItemStack newResult);

    void setMatrix(ItemStack[] contents);
}
