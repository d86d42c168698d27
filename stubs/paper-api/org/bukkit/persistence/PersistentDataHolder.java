// Stand-in for the Paper API (no Paper server here): org.bukkit.persistence.PersistentDataHolder.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
