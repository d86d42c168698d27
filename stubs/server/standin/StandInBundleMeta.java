// Stand-in for the Paper API (no Paper server here): BundleMeta holding copies of its items.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;

public class StandInBundleMeta extends StandInItemMeta implements BundleMeta {
    private List<ItemStack> items = new ArrayList<>();

    @Override
    public List<ItemStack> getItems() {
        return List.copyOf(items);
    }

    @Override
    public void setItems(List<ItemStack> items) {
        this.items = new ArrayList<>();
        if (items != null) items.forEach(this::addItem);
    }

    @Override
    public void addItem(ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("item is null or air");
        items.add(item.clone());
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && items.isEmpty();
    }

    @Override
    public StandInBundleMeta clone() {
        StandInBundleMeta copy = (StandInBundleMeta) super.clone();
        copy.setItems(items);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && items.equals(((StandInBundleMeta) o).items);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + items.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + items;
    }
}
