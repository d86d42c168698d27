// Stand-in for the Paper API (no Paper server here): org.bukkit.inventory.meta.PotionMeta.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);

    PotionType getBasePotionType();

    @Override
    PotionMeta clone();
}
