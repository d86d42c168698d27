// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.ItemFlag.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_ADDITIONAL_TOOLTIP,
    HIDE_DYE, HIDE_ARMOR_TRIM, HIDE_STORED_ENCHANTS
}
