// Stand-in for the FastStats client that the plugin ships relocated (its service can't be reached here).
package me.ItemCap.libs.faststats.bukkit;

import java.util.List;
import java.util.function.Function;

import me.ItemCap.libs.faststats.Context;
import me.ItemCap.libs.faststats.Metrics;
import me.ItemCap.libs.faststats.data.Metric;

import org.bukkit.plugin.Plugin;

/**
 * The context of a Bukkit plugin: it reports through the plugin's logger.
 */
public final class BukkitContext extends Context {

    private BukkitContext(Plugin plugin, List<Metric> metrics) {
        super(plugin.getLogger(), metrics);
    }

    public static final class Factory extends Context.Factory {
        private final Plugin plugin;

        public Factory(Plugin plugin, String token) {
            super(plugin.getLogger());
            this.plugin = plugin;
        }

        public Factory metrics(Function<Metrics.Factory, Metrics> configure) {
            metrics = configure.apply(new Metrics.Factory()).getMetrics();
            return this;
        }

        @Override
        public BukkitContext create() {
            return new BukkitContext(plugin, metrics);
        }
    }
}
