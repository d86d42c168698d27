package me.ItemCap.Secundary;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Converts between section-sign coded strings and Adventure components.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static Component comp(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text == null ? "" : text);
    }

    public static List<Component> compLore(List<String> lines) {
        List<Component> lore = new ArrayList<>();
        for (String line : lines) lore.add(comp(line));
        return lore;
    }

    /**
     * Text without colours, e.g. for finding an effect again from a display name.
     */
    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Lore lines as section-sign coded strings, so they compare equal to ChatColor-built lines.
     */
    public static List<String> plainLore(List<Component> lore) {
        List<String> lines = new ArrayList<>();
        if (lore == null) return lines;
        for (Component line : lore) lines.add(LegacyComponentSerializer.legacySection().serialize(line));
        return lines;
    }
}
