/*
 * Loads one language file plus the bundled English texts. Lookups fall through the chosen
 * language, then the bundled English, then the key itself. load must run before get; until then
 * both configs are empty and every lookup returns its key.
 */
package me.ItemCap.translation;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.ItemCap.ItemCap;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts of lang/<language>.yml in the data folder, with the bundled English file behind every
 * missing file or key.
 */
public class Translations {

    private final ItemCap plugin;
    private final String language;
    private YamlConfiguration texts = new YamlConfiguration();
    private YamlConfiguration english = new YamlConfiguration();

    public Translations(ItemCap plugin, String language) {
        this.plugin = plugin;
        this.language = language;
    }

    public void load() {
        File englishFile = new File(plugin.getDataFolder(), "lang/en.yml");
        // Copies the bundled English file out only when absent, so admin edits survive; the
        // fallback below still reads the bundled copy.
        if (!englishFile.exists()) plugin.saveResource("lang/en.yml", false);
        InputStream bundled = plugin.getResource("lang/en.yml");
        if (bundled != null) {
            english = YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8));
        }

        File file = new File(plugin.getDataFolder(), "lang/" + language + ".yml");
        if (!file.exists()) {
            plugin.getLogger().warning(() -> "Language file lang/" + language + ".yml not found, using English.");
            // A missing language file falls back to the English copy on disk.
            file = englishFile;
        }
        texts = YamlConfiguration.loadConfiguration(file);
    }

    public String get(String key) {
        String text = texts.getString(key);
        if (text == null) text = english.getString(key);
        // Returning the key shows a missing text plainly instead of yielding null.
        return text == null ? key : text;
    }
}
