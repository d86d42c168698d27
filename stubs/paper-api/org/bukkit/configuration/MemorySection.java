// Stand-in for the Paper API (no Paper server here): org.bukkit.configuration.MemorySection.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by key in insertion order; a path "a.b.c" walks nested sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    /** Root section: only for a Configuration. */
    protected MemorySection() {
        // Bukkit throws IllegalStateException when a root section is not a Configuration; here the
        // cast fails with ClassCastException instead.
        root = (Configuration) this;
        fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        root = parent.root;
        fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    /** The section holding the last key of path, creating missing sections if asked; else null. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        // The separator is always '.', where Bukkit reads it from the root's options.
        for (int dot; (dot = path.indexOf('.', start)) >= 0; start = dot + 1) {
            String node = path.substring(start, dot);
            Object next = section.map.get(node);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                next = new MemorySection(section, node);
                section.map.put(node, next);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The value of the root's defaults at this path, or null. */
    private Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    /** The value if it is a type, else the default's value if that is, else null. */
    private Object typed(String path, Class<?> type) {
        Object value = get(path, null);
        if (!type.isInstance(value)) value = getDefault(path);
        return type.isInstance(value) ? value : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Bukkit also adds the defaults' keys, and so their values in getValues, when the root's
        // copyDefaults option is on; this stub never does.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) keys.add(e.getKey() + "." + key);
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, get(key, null));
        return values;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = holder(path, false);
        Object value = section == null ? null : section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        // Bukkit rejects an empty path here; this stub stores the value under the key "" of this
        // section.
        MemorySection section = holder(path, value != null);
        if (section == null) return;
        if (value == null) section.map.remove(lastKey(path));
        else section.map.put(lastKey(path), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path gives a section under the key "", where Bukkit rejects it.
        MemorySection section = holder(path, true);
        MemorySection created = new MemorySection(section, lastKey(path));
        section.map.put(lastKey(path), created);
        return created;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        Object value = typed(path, Number.class);
        return value == null ? 0 : ((Number) value).intValue();
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public long getLong(String path) {
        Object value = typed(path, Number.class);
        return value == null ? 0 : ((Number) value).longValue();
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return typed(path, Boolean.class) == Boolean.TRUE;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return (List<?>) typed(path, List.class);
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Boolean || o instanceof Character || o instanceof Integer
                    || o instanceof Long || o instanceof Double || o instanceof Float || o instanceof Short
                    || o instanceof Byte) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) result.add(m);
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }
}
