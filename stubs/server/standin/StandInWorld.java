// Stand-in server (no Paper server here): a world of blocks (one object per position) and entities.
package standin;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** As in the worlds of 1.18 and later. */
    @Override
    public int getMinHeight() {
        // This stub returns -64 for every world, the nether and end included, while on a real
        // server those two start at 0.
        return -64;
    }

    @Override
    public synchronized StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandInBlock(this, x, y, z));
    }

    @Override
    public StandInBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public synchronized Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), k -> new Chunk() {
            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getZ() {
                return z;
            }

            @Override
            public World getWorld() {
                return StandInWorld.this;
            }
        });
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /** Drops at the exact location (no random offset), firing EntitySpawnEvent. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return spawnEntity(new StandInItem(server, at(location), item));
    }

    /** Only primed TNT (TNTPrimed) can be spawned here. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        if (!clazz.isAssignableFrom(StandInTNTPrimed.class) || clazz == Entity.class) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        return clazz.cast(spawnEntity(new StandInTNTPrimed(server, at(location))));
    }

    public Location getSpawnLocation() {
        // This stub always returns 0, 64, 0 in every world, while a real server's spawn depends on
        // the world.
        return new Location(this, 0, 64, 0);
    }

    private Location at(Location location) {
        return new Location(this, location.getX(), location.getY(), location.getZ());
    }

    /** Adds the entity unless a handler cancels its EntitySpawnEvent (then it is returned dead). */
    <T extends StandInEntity> T spawnEntity(T entity) {
        addEntity(entity);
        // Dropped items fire a plain EntitySpawnEvent in this stub, but Paper fires
        // ItemSpawnEvent, a subclass, for them, so a handler for ItemSpawnEvent alone is not
        // called.
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        server.callEvent(event);
        if (event.isCancelled()) entity.discard();
        return entity;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    void tick() {
        for (Entity entity : entities) ((StandInEntity) entity).tick();
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
