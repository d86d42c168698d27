// Stand-in for the Paper API (no Paper server here): org.bukkit.enchantments.Enchantment, a few enchantments.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    /**
     * These constants are built here with fixed keys and maximum levels, unlike Bukkit, which
     * looks up each enchantment in the server's registry.
     */
    public static final Enchantment PROTECTION = of("protection", 4);
    public static final Enchantment SHARPNESS = of("sharpness", 5);
    public static final Enchantment EFFICIENCY = of("efficiency", 5);
    public static final Enchantment UNBREAKING = of("unbreaking", 3);
    public static final Enchantment FORTUNE = of("fortune", 3);
    public static final Enchantment SILK_TOUCH = of("silk_touch", 1);
    public static final Enchantment LOOTING = of("looting", 3);
    public static final Enchantment FIRE_ASPECT = of("fire_aspect", 2);
    public static final Enchantment POWER = of("power", 5);
    public static final Enchantment INFINITY = of("infinity", 1);
    public static final Enchantment MENDING = of("mending", 1);
    public static final Enchantment BINDING_CURSE = of("binding_curse", 1);
    public static final Enchantment VANISHING_CURSE = of("vanishing_curse", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    protected Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    private static Enchantment of(String name, int maxLevel) {
        return new Enchantment(NamespacedKey.minecraft(name), maxLevel) { };
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
