// Stand-in for the Paper API (no Paper server here): org.bukkit.Keyed.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
