// Stand-in for the Paper API (no Paper server here): org.bukkit.event.entity.EntityRemoveEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Unlike Bukkit's event, it has no getHandlerList().
 */
public class EntityRemoveEvent extends EntityEvent {
    private final Cause cause;

    public EntityRemoveEvent(Entity what, Cause cause) {
        super(what);
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    public enum Cause {
        DEATH, DESPAWN, DROP, ENTER_BLOCK, EXPLODE, HIT, MERGE, OUT_OF_WORLD, PICKUP, PLAYER_QUIT, PLUGIN,
        TRANSFORMATION, UNLOAD
    }
}
