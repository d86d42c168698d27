// Stand-in for the Paper API (no Paper server here): org.bukkit.Registry with the EFFECT registry.
package org.bukkit;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    /**
     * Only this effect registry exists here, filled from PotionEffectType.values(); Bukkit's
     * Registry declares many registries, each backed by the server.
     */
    Registry<PotionEffectType> EFFECT = new SimpleRegistry<>(PotionEffectType.values());

    T get(NamespacedKey key);

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> map = new LinkedHashMap<>();

        SimpleRegistry(T[] values) {
            for (T value : values) map.put(value.getKey(), value);
        }

        @Override
        public T get(NamespacedKey key) {
            return map.get(key);
        }

        @Override
        public Iterator<T> iterator() {
            return Collections.unmodifiableCollection(map.values()).iterator();
        }
    }
}
