// Stand-in for the Paper API (no Paper server here): org.bukkit.Location.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    /**
     * The world is held strongly and never checked; Bukkit's Location holds it weakly and throws
     * from getWorld once it is unloaded.
     */
    private final World world;
    /**
     * There is no yaw or pitch and there are no setters, unlike Bukkit's Location.
     */
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(this);
    }

    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world)
                && Double.doubleToLongBits(x) == Double.doubleToLongBits(l.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(l.y)
                && Double.doubleToLongBits(z) == Double.doubleToLongBits(l.z);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
