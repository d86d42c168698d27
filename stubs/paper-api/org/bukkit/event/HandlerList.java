// Stand-in for the Paper API (no Paper server here): org.bukkit.event.HandlerList; one list holds every handler of a plugin manager.
package org.bukkit.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final Set<HandlerList> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(h -> h.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        handlers.removeIf(h -> h.getPlugin() == plugin);
    }

    /** In priority order (LOWEST first), registration order within a priority. */
    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] array = handlers.toArray(new RegisteredListener[0]);
        Arrays.sort(array, Comparator.comparing(RegisteredListener::getPriority));
        return array;
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            ALL.forEach(h -> h.unregister(listener));
        }
    }
}
