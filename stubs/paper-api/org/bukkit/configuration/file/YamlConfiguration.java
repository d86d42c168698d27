// Stand-in for the Paper API (no Paper server here): org.bukkit.configuration.file.YamlConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    /** Block-style YAML, indent 2, sections written as nested maps; an empty config gives "". */
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String dump = new Yaml(options).dump(toMaps(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    private static Map<String, Object> toMaps(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) ->
                out.put(key, value instanceof ConfigurationSection child ? toMaps(child) : value));
        return out;
    }

    /** Replaces the contents; YAML maps become sections, everything else (lists of maps too) stays as read. */
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // YAML comments in the text are dropped here and so never reach saveToString, whereas
            // Bukkit's YamlConfiguration keeps them by default and writes them back on save.
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (input != null) fromMaps((Map<?, ?>) input, this);
    }

    private static void fromMaps(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> e : input.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> child) fromMaps(child, section.createSection(key));
            else section.set(key, e.getValue());
        }
    }

    /** A missing file gives an empty config; an unreadable one is logged and gives an empty config. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
