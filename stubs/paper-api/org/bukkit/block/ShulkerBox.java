// Stand-in for the Paper API (no Paper server here): org.bukkit.block.ShulkerBox.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
