// Stand-in for the Paper API (no Paper server here): BlockStateMeta of a shulker box item, holding a detached ShulkerBox state.
package standin;

import java.util.Arrays;

import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class StandInBlockStateMeta extends StandInItemMeta implements BlockStateMeta {
    private ShulkerBox state;

    /** A new detached shulker box holding clones of the given box's contents. */
    private static ShulkerBox copy(ShulkerBox box) {
        ShulkerBox copy = new StandInShulkerBox(null);
        if (box != null) {
            ItemStack[] contents = box.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) if (contents[i] != null) contents[i] = contents[i].clone();
            copy.getInventory().setContents(contents);
        }
        return copy;
    }

    /** A copy, as in Paper: changes apply only after setBlockState and ItemStack.setItemMeta. */
    @Override
    public BlockState getBlockState() {
        return copy(state);
    }

    @Override
    public void setBlockState(BlockState blockState) {
        // Any state other than a shulker box is rejected here, whereas Paper accepts the state
        // type that matches the item's material, such as a chest state for a chest item.
        if (!(blockState instanceof ShulkerBox box)) throw new IllegalArgumentException("Invalid blockState for a shulker box");
        state = copy(box);
    }

    private ItemStack[] contents() {
        return state == null ? new ItemStack[0] : state.getInventory().getContents();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && isBoxEmpty(contents());
    }

    @Override
    public StandInBlockStateMeta clone() {
        StandInBlockStateMeta copy = (StandInBlockStateMeta) super.clone();
        if (state != null) copy.state = copy(state);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ItemStack[] mine = contents(), theirs = ((StandInBlockStateMeta) o).contents();
        return Arrays.equals(mine, theirs) || isBoxEmpty(mine) && isBoxEmpty(theirs);
    }

    private static boolean isBoxEmpty(ItemStack[] contents) {
        return Arrays.stream(contents).allMatch(i -> i == null);
    }

    @Override
    public int hashCode() {
        ItemStack[] contents = contents();
        return 31 * super.hashCode() + (isBoxEmpty(contents) ? 0 : Arrays.hashCode(contents));
    }

    @Override
    public String toString() {
        return super.toString() + Arrays.toString(contents());
    }
}
