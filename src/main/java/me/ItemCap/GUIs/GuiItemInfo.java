/*
 * Immutable record of a material with a slot and a page number; it only stores and returns the
 * three values passed to its constructor.
 */
package me.ItemCap.GUIs;

import org.bukkit.Material;

public class GuiItemInfo {
    private final Material material;
    private final int slot;
    private final int page;

    public GuiItemInfo(Material material, int slot, int page) {
        this.material = material;
        this.slot = slot;
        this.page = page;
    }

    public Material getMaterial() {
        return material;
    }

    public int getSlot() {
        return slot;
    }

    public int getPage() {
        return page;
    }
}
