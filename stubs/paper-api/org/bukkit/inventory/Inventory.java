// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    int getMaxStackSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    ItemStack[] getContents();

    void setContents(ItemStack[] items) throws IllegalArgumentException;

    boolean contains(Material material) throws IllegalArgumentException;

    int first(Material material) throws IllegalArgumentException;

    int firstEmpty();

    boolean isEmpty();

    void clear(int index);

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();

    @Override
    ListIterator<ItemStack> iterator();

    ListIterator<ItemStack> iterator(int index);
}
