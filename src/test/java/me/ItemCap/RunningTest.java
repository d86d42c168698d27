/*
 * Tests the running plugin: files created and repaired on enable, counts kept across restarts,
 * version warnings, language files with an English fallback, the update check and metrics logging.
 * A single local HttpServer serves the update check for every test in the class. Tests that need
 * other settings edit config.yml between a shutdown and a start, so enable reads the new value.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RunningTest extends PluginTest {
    static HttpServer http;

    @BeforeAll
    static void startHttp() throws Exception {
        // Port 0 lets the system choose a free port; the update-check test reads it back with
        // getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // Only the path /v answers, with status 200 and the five-byte body 9.9.9; any other
            // path gets 404, and -1 means no body.
            boolean ok = x.getRequestURI().getPath().equals("/v");
            x.sendResponseHeaders(ok ? 200 : 404, ok ? 5 : -1);
            if (ok) x.getResponseBody().write("9.9.9".getBytes());
            x.close();
        });
        http.start();
    }

    @AfterAll
    static void stopHttp() {
        http.stop(0);
    }

    // restart with a text of config.yml replaced
    void restartConfig(String from, String to) throws Exception {
        // The order is stop, edit, start, so the edited text is already in place when enable reads
        // config.yml.
        server.shutdown();
        write("config.yml", data("config.yml").replace(from, to));
        startServer();
    }

    void craftTwoDiamonds() {
        // Sets a diamond limit of 3, gives Alex two diamonds that are not tagged, then tags both
        // from the console; the tests then expect a crafted count of 2.
        console("ic set diamond 3");
        join("Alex", false).getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
        console("ic tag Alex diamond 2");
    }

    @Test
    void enableCreatesAndHealsFilesWarnsAndKeepsCounts() throws Exception {
        for (String f : new String[] {"config.yml", "LimitedItems.yml", "ItemStatus.yml"})
            assertTrue(new File(plugin.getDataFolder(), f).isFile(), f);
        assertTrue(logged("Plugin was fully enabled."));
        assertFalse(logged("Unsupported server"));
        craftTwoDiamonds();
        restart();
        // The count of 2 is read back after a restart and must also appear in ItemStatus.yml.
        assertEquals(2, plugin.getCrafted(Material.DIAMOND));
        assertTrue(data("ItemStatus.yml").contains("DIAMOND: 2"));
        server.shutdown();
        // This entry has only a limit, so enable has to fill in per-player-limit, block-ender,
        // chest-timer and slot with defaults while keeping the limit of 4 and the saved count of
        // 2.
        write("LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 4\n");
        startServer();
        assertTrue(logged("Repaired missing fields for item: DIAMOND"));
        String file = data("LimitedItems.yml");
        assertTrue(file.contains("per-player-limit: -1") && file.contains("block-ender: false")
                && file.contains("chest-timer: -1") && file.contains("slot: auto"), file);
        assertEquals(4, plugin.getLimit(Material.DIAMOND));
        assertEquals(2, plugin.getCrafted(Material.DIAMOND));
        server.disablePlugin(plugin);
        // The version is changed between disable and enable, so the server-type and version checks
        // must run again on each enable.
        server.setVersion("Spigot", "1.19.3");
        server.enablePlugin(plugin);
        assertTrue(logged("Unsupported server type detected: Spigot"));
        assertTrue(logged("Your server version is too old."));
    }

    @Test
    void languageFileWithEnglishFallback() throws Exception {
        // This language file defines only commands.version, so other messages, such as the reset
        // error below, fall back to English.
        write("lang/xx.yml", "commands:\n  version: \"Fassung %version%\"\n");
        restartConfig("language: en", "language: xx");
        console("ic version");
        assertEquals("ItemCap Fassung 1.0.0", lastConsoleMessage());
        console("ic reset stick");
        assertEquals("That item is not limited or does not exist.", lastConsoleMessage());
        restartConfig("language: xx", "language: yy");
        assertTrue(logged("Language file lang/yy.yml not found, using English."));
        console("ic version");
        assertEquals("ItemCap version 1.0.0", lastConsoleMessage());
    }

    @Test
    void updateCheckLogsAndTellsAdmins() throws Exception {
        // The default config has an empty url; replacing it points the update check at the local
        // server.
        restartConfig("url: \"\"", "url: http://127.0.0.1:" + http.getAddress().getPort() + "/v");
        String news = "A newer version of ItemCap is available: 9.9.9 (running 1.0.0).";
        // The notice can appear only after some ticks, so the test ticks up to 100 times and waits
        // for it.
        for (int i = 0; i < 100 && !logged(news); i++) server.tick();
        assertTrue(logged(news));
        // Only an operator who joins later gets the notice; a normal player does not.
        assertTrue(join("Admin", true).getMessages().contains(news));
        assertFalse(join("Bob", false).getMessages().contains(news));
    }

    @Test
    void metricsReportedAndErrorsTracked() throws Exception {
        // On a fresh start the ready report shows zero configured items, zero crafted and all
        // three systems enabled.
        assertTrue(logged("[FastStats] ready: limited_items_configured = 0"));
        assertTrue(logged("[FastStats] ready: crafted_total = 0"));
        assertTrue(logged("[FastStats] ready: enabled_systems = [despawn-guard, potion-effects, global-limit-checks]"));
        craftTwoDiamonds();
        // despawn-guard is turned off before shutdown, so the shutdown report must reflect the
        // current toggles and the counts from craftTwoDiamonds.
        plugin.setSystemEnabled("despawn-guard", false);
        server.shutdown();
        assertTrue(logged("[FastStats] shutdown: limited_items_configured = 1"));
        assertTrue(logged("[FastStats] shutdown: crafted_total = 2"));
        assertTrue(logged("[FastStats] shutdown: enabled_systems = [potion-effects, global-limit-checks]"));
        startServer();
        StandInPlayer p = join("Op", true);
        // Opens the admin menu, then Edit items (15), then the first item's settings (0), then the
        // per-player limit prompt (4).
        p.performCommand("ic menu");
        p.click(15);
        p.click(0);
        p.click(4);
        File items = new File(plugin.getDataFolder(), "LimitedItems.yml");
        // Swapping the items file for a folder makes the save after the chat answer fail, which
        // must both reach the player and be logged as a tracked FileSystemException.
        assertTrue(items.delete() && items.mkdir());
        p.chat("2");
        server.tick();
        assertTrue(p.getMessages().get(p.getMessages().size() - 1).startsWith("The edit failed: "));
        assertTrue(logged("[FastStats] Tracked error: java.nio.file.FileSystemException"));
    }
}
