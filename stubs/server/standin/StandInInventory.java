// Stand-in for the Paper API (no Paper server here): an Inventory of fixed size, type and holder.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * As in CraftBukkit, setItem stores a copy, while getItem and getContents hand out the stored stacks
 * themselves, so changing one of those changes the inventory.
 */
public class StandInInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;

    public StandInInventory(InventoryType type, int size, InventoryHolder holder) {
        this(type, size, holder, type.getDefaultTitle());
    }

    public StandInInventory(InventoryType type, int size, InventoryHolder holder, String title) {
        this.items = new ItemStack[size];
        this.type = type;
        this.holder = holder;
        this.title = title;
    }

    /** The title a view of this inventory shows (not part of the Bukkit Inventory API). */
    public String getTitle() {
        return title;
    }

    /** Slots that addItem, first and contains look at: all, except the player's armour and off hand. */
    protected int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    /** Tops up similar stacks, then fills empty slots; what does not fit is returned by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            int max = Math.min(item.getMaxStackSize(), getMaxStackSize());
            while (item.getAmount() > 0) {
                int partial = firstPartial(item);
                if (partial >= 0) {
                    ItemStack stack = items[partial];
                    int moved = Math.min(item.getAmount(), stack.getMaxStackSize() - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    if (moved == item.getAmount()) break;
                    item.setAmount(item.getAmount() - moved);
                    continue;
                }
                int free = firstEmpty();
                if (free < 0) {
                    leftover.put(i, item);
                    break;
                }
                if (item.getAmount() <= max) {
                    setItem(free, item);
                    break;
                }
                ItemStack part = item.clone();
                part.setAmount(max);
                setItem(free, part);
                item.setAmount(item.getAmount() - max);
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = items[i];
            if (stack != null && stack.getAmount() < stack.getMaxStackSize() && stack.isSimilar(item)) return i;
        }
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length)
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public int first(Material material) {
        if (material == null) throw new IllegalArgumentException("Material cannot be null");
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].getType() == material) return i;
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(i -> i == null);
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return iterator(0);
    }

    /** Over every slot (a negative index counts from the end); the slot count cannot change. */
    @Override
    public ListIterator<ItemStack> iterator(int index) {
        return Arrays.asList(items).listIterator(index < 0 ? index + items.length + 1 : index);
    }
}
