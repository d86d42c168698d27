// Stand-in for the Paper API (no Paper server here): org.bukkit.event.inventory.FurnaceExtractEvent.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockEvent;

public class FurnaceExtractEvent extends BlockEvent {
    private final Player player;
    private final Material itemType;
    private final int itemAmount;
    private int exp;

    public FurnaceExtractEvent(Player player, Block block, Material itemType, int itemAmount, int exp) {
        super(block);
        this.player = player;
        this.itemType = itemType;
        this.itemAmount = itemAmount;
        this.exp = exp;
    }

    public Player getPlayer() {
        return player;
    }

    public Material getItemType() {
        return itemType;
    }

    public int getItemAmount() {
        return itemAmount;
    }

    public int getExpToDrop() {
        return exp;
    }

    public void setExpToDrop(int exp) {
        this.exp = exp;
    }
}
