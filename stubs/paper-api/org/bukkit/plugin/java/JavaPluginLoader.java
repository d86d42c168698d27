// Stand-in for the Paper API (no Paper server here): org.bukkit.plugin.java.JavaPluginLoader, creates, enables and disables plugins.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    /** Server, description and data folder for the JavaPlugin being constructed on this thread. */
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Creates the main class named in the description from the given class loader, as Paper does from a jar. */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File dataFolder, ClassLoader loader) throws Exception {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        PENDING.set(new Object[]{server, description, dataFolder});
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName(), ex);
        }
    }
}
