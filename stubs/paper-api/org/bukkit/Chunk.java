// Stand-in for the Paper API (no Paper server here): org.bukkit.Chunk.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
