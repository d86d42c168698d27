// Stand-in for the Paper API (no Paper server here): org.bukkit.block.Container, a block state holding an inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
    @Override
    Inventory getInventory();
}
