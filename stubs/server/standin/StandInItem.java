// Stand-in server (no Paper server here): a dropped item entity.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;

    public StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    /** The entity's own stack, as Paper's mirror: changes to it change the entity. */
    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public String getName() {
        return "Item";
    }

    @Override
    public String toString() {
        return "StandInItem{" + stack + " at " + getLocation() + "}";
    }
}
