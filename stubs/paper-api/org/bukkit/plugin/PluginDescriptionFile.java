// Stand-in for the Paper API (no Paper server here): org.bukkit.plugin.PluginDescriptionFile, read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            // Bukkit throws InvalidDescriptionException here instead, and also checks the
            // characters of the name.
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = map.get("version").toString();
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : null));
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                Object def = v instanceof Map<?, ?> m ? m.get("default") : null;
                if (def != null) permissionDefaults.put(k.toString().toLowerCase(Locale.ROOT), def.toString().toLowerCase(Locale.ROOT));
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Stand-in's plain form of the permissions' defaults: lower-case name to "op", "true", "false" or "not op". */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}
