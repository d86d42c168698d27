// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.meta.BundleMeta.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface BundleMeta extends ItemMeta {
    List<ItemStack> getItems();

    void setItems(List<ItemStack> items);

    void addItem(ItemStack item);
}
