// Stand-in for the Paper API (no Paper server here): an InventoryView with Bukkit's raw slot numbering.
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots: first the top inventory's slots, then the player's main inventory (slots 9-35), then the
 * hotbar (0-8).
 */
public class StandInView implements InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    /** title: legacy (section sign) text as getTitle returns it; null gives the top type's default title. */
    public StandInView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        // The title is fixed once built; Paper's views also have setTitle, which can change it
        // while the window is open.
        this.title = title == null ? top.getType().getDefaultTitle() : title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) inventory.setItem(convertSlot(slot), item);
        else if (item != null) player.getWorld().dropItemNaturally(player.getLocation(), item);
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    /** The cursor belongs to the player, as in Bukkit. */
    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1) return null;
        if (rawSlot < 0 || rawSlot >= countSlots()) throw new IllegalArgumentException("Slot " + rawSlot + " outside the view");
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        int topSize = top.getSize();
        if (rawSlot < topSize) return rawSlot;
        int slot = rawSlot - topSize;
        if (getType() == InventoryType.CRAFTING || getType() == InventoryType.CREATIVE) {
            if (slot < 4) return 39 - slot; // armour, helmet first
            if (slot > 39) return slot; // off hand
            slot -= 4;
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    @Override
    public SlotType getSlotType(int slot) {
        if (slot >= 0 && slot < top.getSize()) {
            return switch (getType()) {
                case FURNACE, BLAST_FURNACE, SMOKER -> slot == 2 ? SlotType.RESULT : slot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
                case BREWING -> slot == 3 ? SlotType.FUEL : SlotType.CRAFTING;
                case WORKBENCH, CRAFTING -> slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
                case ANVIL, CARTOGRAPHY, GRINDSTONE, MERCHANT -> slot == 2 ? SlotType.RESULT : SlotType.CRAFTING;
                case SMITHING, LOOM -> slot == 3 ? SlotType.RESULT : SlotType.CRAFTING;
                case STONECUTTER -> slot == 1 ? SlotType.RESULT : SlotType.CRAFTING;
                case ENCHANTING, BEACON -> SlotType.CRAFTING;
                default -> SlotType.CONTAINER;
            };
        }
        if (slot < 0) return SlotType.OUTSIDE;
        if (getType() == InventoryType.CRAFTING) return slot < 9 ? SlotType.ARMOR : slot > 35 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        return slot >= countSlots() - (9 + 4 + 1) ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    /** As in Bukkit: the sizes of both inventories added. */
    @Override
    public int countSlots() {
        return top.getSize() + bottom.getSize();
    }

    @Override
    public Component title() {
        return LegacyComponentSerializer.legacySection().deserialize(title);
    }

    @Override
    public String getTitle() {
        return title;
    }
}
