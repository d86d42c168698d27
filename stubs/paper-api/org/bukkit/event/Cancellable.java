// Stand-in for the Paper API (no Paper server here): org.bukkit.event.Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
