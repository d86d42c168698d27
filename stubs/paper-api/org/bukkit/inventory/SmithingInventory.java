// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.SmithingInventory.
package org.bukkit.inventory;

public interface SmithingInventory extends Inventory {
    ItemStack getResult();

    void setResult(ItemStack newResult);
}
