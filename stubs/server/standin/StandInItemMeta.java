// Stand-in for the Paper API (no Paper server here): plain ItemMeta (name, lore, enchantments, flags, data container).
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInDataContainer data = new StandInDataContainer();

    /** The empty meta a material's items start with: potion, shulker box, bundle or plain; null for air. */
    public static StandInItemMeta forMaterial(Material type) {
        if (type.isAir()) return null;
        String name = type.name();
        if (name.endsWith("POTION")) return new StandInPotionMeta();
        if (name.endsWith("SHULKER_BOX")) return new StandInBlockStateMeta();
        if (name.endsWith("BUNDLE")) return new StandInBundleMeta();
        // Every other material gets plain meta here, including books, banners, heads, leather
        // armour and tipped arrows, which Paper gives their own meta types.
        return new StandInItemMeta();
    }

    /** As Bukkit's item factory: a copy of meta fitted to the material, or null when it does not apply. */
    public static StandInItemMeta asMetaFor(ItemMeta meta, Material type) {
        StandInItemMeta source = (StandInItemMeta) meta;
        StandInItemMeta target = forMaterial(type);
        if (target == null) return null;
        if (source.getClass() == target.getClass()) return source.clone();
        // Special meta going to a different meta type gives null in this stub, whereas Paper
        // converts it and keeps the name, lore, enchantments, flags and data.
        if (source.getClass() != StandInItemMeta.class) return null;
        target.copyCommon(source);
        return target;
    }

    private void copyCommon(StandInItemMeta from) {
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        enchants = new LinkedHashMap<>(from.enchants);
        flags = EnumSet.copyOf(from.flags);
        data = from.data.copy();
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && data.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchants.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Set.copyOf(flags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.copyCommon(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && flags.equals(m.flags)
                && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, enchants, flags, data);
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return getClass().getSimpleName() + "{name=" + (displayName == null ? null : plain.serialize(displayName))
                + ", lore=" + (lore == null ? null : lore.stream().map(plain::serialize).toList())
                + ", enchants=" + enchants + ", flags=" + flags + ", data=" + data + "}";
    }
}
