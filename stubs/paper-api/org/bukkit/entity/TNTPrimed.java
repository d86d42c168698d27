// Stand-in for the Paper API (no Paper server here): org.bukkit.entity.TNTPrimed.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
}
