/*
 * Fetches a version string from the configured URL in an asynchronous scheduler task and compares
 * it part by part with the plugin's own version. When the fetched one is newer, it logs a warning
 * and keeps the version, so notifyIfOutdated can tell players who have ItemCap.admin. Until
 * checkAsync has found a newer version, notifyIfOutdated sends nothing.
 */
package me.ItemCap.Secundary;

import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import me.ItemCap.ItemCap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reads the newest version, as plain text, from update-checker.url in config.yml and tells admins
 * when it is newer than the running one.
 */
public class UpdateChecker {

    private final ItemCap plugin;
    /**
     * Written by the async task and read by whatever thread calls notifyIfOutdated, hence
     * volatile; stays null unless a newer version was seen.
     */
    private volatile String latestVersion;

    public UpdateChecker(ItemCap plugin) {
        this.plugin = plugin;
    }

    public void checkAsync() {
        String url = plugin.getConfig().getString("update-checker.url", "");
        // A missing or blank URL turns the check off without starting a task.
        if (url == null || url.isBlank()) return;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = URI.create(url).toURL().openConnection();
                // Five-second connect and read limits stop an unresponsive host from holding the
                // async worker.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String version;
                try (InputStream in = connection.getInputStream()) {
                    version = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                String current = plugin.getDescription().getVersion();
                if (isNewer(version, current)) {
                    latestVersion = version;
                    plugin.getLogger().warning(() -> "A newer version of ItemCap is available: " + version + " (running " + current + ").");
                }
            } catch (Exception e) {
                plugin.getLogger().warning(() -> "Update check failed: " + e.getMessage());
                ItemCap.ERROR_TRACKER.trackError(e);
            }
        });
    }

    public void notifyIfOutdated(Player player) {
        if (latestVersion == null || !player.hasPermission("ItemCap.admin")) return;
        player.sendMessage(ChatColor.YELLOW + "A newer version of ItemCap is available: " + latestVersion
                + " (running " + plugin.getDescription().getVersion() + ").");
    }

    /**
     * Compares dotted version numbers part by part, e.g. 1.10.0 is newer than 1.9.2.
     */
    private boolean isNewer(String candidate, String current) {
        // Splits on dots and hyphens, so 1.0.0-beta gives 1, 0, 0, beta; the shorter list counts
        // as 0 past its end, so 1.0 equals 1.0.0.
        String[] a = candidate.split("[.\\-]");
        String[] b = current.split("[.\\-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        // Equal versions are not newer.
        return false;
    }

    private int number(String part) {
        // Keeps only the digits of a part, so rc2 becomes 2 and beta, having none, becomes 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
