// Stand-in server (no Paper server here): the plugin manager; finds @EventHandler methods and calls them by priority.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final HandlerList handlers = new HandlerList();

    StandInPluginManager(StandInServer server, JavaPluginLoader loader) {
        this.server = server;
        this.loader = loader;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Every handler whose parameter type the event is an instance of, LOWEST to MONITOR; handler errors are logged. */
    @Override
    public void callEvent(Event event) {
        // No thread check is made here, whereas Paper throws IllegalStateException when an
        // asynchronous event is fired on the main thread or a synchronous one off it.
        for (RegisteredListener registration : handlers.getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex.getCause());
            }
        }
    }

    /** Registers the listener's @EventHandler methods, public or declared (also of anonymous classes). */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?> type = method.getParameterCount() == 1 ? method.getParameterTypes()[0] : null;
            if (type == null || !Event.class.isAssignableFrom(type)) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            // All handlers share one list and no static getHandlerList is required, whereas Bukkit
            // refuses a handler for an event class without one, such as Event itself, which here
            // would receive every event.
            handlers.register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    /** Calls onDisable, then cancels the plugin's tasks and unregisters its listeners. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        handlers.unregister(plugin);
    }

    void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
    }
}
