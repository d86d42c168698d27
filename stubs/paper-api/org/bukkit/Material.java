// Stand-in for the Paper API (no Paper server here): org.bukkit.Material with a small set of materials.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    // Blocks
    AIR(true), CAVE_AIR(true), STONE(true), GRASS_BLOCK(true), DIRT(true), COBBLESTONE(true), SAND(true),
    GRAVEL(true), GLASS(true), OBSIDIAN(true), BEDROCK(true), OAK_LOG(true), OAK_PLANKS(true), TNT(true),
    CHEST(true), TRAPPED_CHEST(true), BARREL(true), ENDER_CHEST(true), SHULKER_BOX(true), WHITE_SHULKER_BOX(true),
    RED_SHULKER_BOX(true), BLUE_SHULKER_BOX(true), FURNACE(true), BLAST_FURNACE(true), SMOKER(true),
    HOPPER(true), DISPENSER(true), DROPPER(true), CRAFTING_TABLE(true), SMITHING_TABLE(true), ANVIL(true),
    ENCHANTING_TABLE(true), BEACON(true), DIAMOND_BLOCK(true), IRON_BLOCK(true), GOLD_BLOCK(true),
    EMERALD_BLOCK(true), NETHERITE_BLOCK(true), COAL_BLOCK(true), DIAMOND_ORE(true), IRON_ORE(true),
    COAL_ORE(true), ANCIENT_DEBRIS(true), WHITE_WOOL(true), GREEN_WOOL(true), RED_WOOL(true),
    LIGHT_GRAY_STAINED_GLASS_PANE(true), GRAY_STAINED_GLASS_PANE(true), REPEATER(true), COMPARATOR(true),
    LEVER(true), PLAYER_HEAD(true), DRAGON_EGG(true), BARRIER(true),
    // Items
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, NETHERITE_INGOT, NETHERITE_SCRAP, COAL, CHARCOAL, RAW_IRON,
    STICK, REDSTONE, ARROW, BOOK, PAPER, CLOCK, NAME_TAG, NETHER_STAR, APPLE, GOLDEN_APPLE,
    ENCHANTED_GOLDEN_APPLE, BREAD, ENCHANTED_BOOK, POTION, SPLASH_POTION, BUNDLE, TOTEM_OF_UNDYING, ELYTRA,
    NETHERITE_UPGRADE_SMITHING_TEMPLATE, BOW, TRIDENT, MACE, SHIELD, WOODEN_SWORD, STONE_SWORD, IRON_SWORD,
    IRON_PICKAXE, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE, DIAMOND_HELMET,
    DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, NETHERITE_SWORD, NETHERITE_PICKAXE,
    NETHERITE_CHESTPLATE;

    private static final String[] SINGLE_SUFFIXES = {"_SWORD", "_PICKAXE", "_AXE", "_SHOVEL", "_HOE", "_HELMET",
            "_CHESTPLATE", "_LEGGINGS", "_BOOTS", "SHULKER_BOX", "POTION", "TOTEM_OF_UNDYING", "ELYTRA", "BOW",
            "TRIDENT", "MACE", "SHIELD", "BUNDLE", "ENCHANTED_BOOK"};

    private final boolean block;

    Material() {
        this(false);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }

    /** 1 for tools, weapons, armour, potions and other unstackable items, else 64. */
    public int getMaxStackSize() {
        // Bukkit takes this from the game's data for each material, but this stub matches name
        // suffixes. For example, IRON_SWORD ends in _SWORD and gives 1, while ARROW matches none
        // and gives 64.
        for (String suffix : SINGLE_SUFFIXES) if (name().endsWith(suffix)) return 1;
        return 64;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** Accepts "diamond_sword", "DIAMOND_SWORD", "Diamond Sword" and "minecraft:diamond_sword"; null if unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        String filtered = name.startsWith(NamespacedKey.MINECRAFT + ":") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
