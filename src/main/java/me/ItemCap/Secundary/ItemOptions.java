/*
 * Holds the per-material settings that other code reads. ChestTracker uses the chest timer and the
 * per-player limit; the slot, page, ender flag and effects are only stored and returned here.
 */
package me.ItemCap.Secundary;

import java.util.ArrayList;
import java.util.List;

public final class ItemOptions {
    private final boolean blockEnder;
    private final long chestTimerMillis;
    private final int slot;
    private final int page;
    private final List<EffectData> effects;
    private final int perPlayerLimit;

    public ItemOptions(boolean blockEnder, long chestTimerMillis, int slot, int page, int perPlayerLimit, List<EffectData> effects) {
        this.blockEnder = blockEnder;
        this.chestTimerMillis = chestTimerMillis;
        this.slot = slot;
        this.page = page;
        this.perPlayerLimit = perPlayerLimit;
        // A null effects list becomes an empty list, so getEffects never returns null.
        this.effects = effects == null ? new ArrayList<>() : effects;
    }

    public boolean isBlockEnder() { return blockEnder; }
    /**
     * A negative value makes startChestTimer schedule no leak.
     */
    public long getChestTimerMillis() { return chestTimerMillis; }
    public int getSlot() { return slot; }
    public int getPage() { return page; }
    public int getPerPlayerLimit() { return perPlayerLimit; }
    public List<EffectData> getEffects() { return effects; }
}
