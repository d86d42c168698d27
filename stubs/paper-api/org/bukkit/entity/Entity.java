// Stand-in for the Paper API (no Paper server here): org.bukkit.entity.Entity (a CommandSender, as in Bukkit).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean isDead();

    void remove();

    int getTicksLived();
}
