// Stand-in server (no Paper server here): what every entity shares (location, age, removal).
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityRemoveEvent;

public abstract class StandInEntity implements Entity {
    protected final StandInServer server;
    private final UUID uuid;
    private Location location;
    private boolean dead;
    private int ticksLived;

    protected StandInEntity(StandInServer server, UUID uuid, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /** As in Paper: leaves the world and fires EntityRemoveEvent with cause PLUGIN. */
    @Override
    public void remove() {
        if (dead) return;
        discard();
        server.callEvent(new EntityRemoveEvent(this, EntityRemoveEvent.Cause.PLUGIN));
    }

    void discard() {
        dead = true;
        ((StandInWorld) getWorld()).removeEntity(this);
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    void tick() {
        ticksLived++;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(Component message) {
    }

    @Override
    public StandInServer getServer() {
        return server;
    }

    /**
     * Always false in this stub, even for a permission whose plugin.yml default is true, which
     * Paper grants to an entity that is not op.
     */
    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }
}
