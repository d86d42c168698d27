package me.ItemCap.Secundary;

import org.bukkit.potion.PotionEffectType;

/**
 * One potion effect of a limited item: its type and the 1-based amplifier from the config
 * (Integer.MAX_VALUE stands for -1, unbounded).
 */
public class EffectData {
    private final PotionEffectType type;
    private final int amplifier;

    public EffectData(PotionEffectType type, int amplifier) {
        this.type = type;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
