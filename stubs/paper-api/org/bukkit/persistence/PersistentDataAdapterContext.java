// Stand-in for the Paper API (no Paper server here): org.bukkit.persistence.PersistentDataAdapterContext.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
