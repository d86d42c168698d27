// Stand-in for the Paper API (no Paper server here): org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
