/*
 * Base for the plugin's JUnit tests. Before each test it starts a StandInServer in a JUnit
 * temporary folder, loads ItemCap through the test class loader and enables it, and after each
 * test it shuts the server down. Subclasses drive the plugin through console commands and joined
 * players, then check the server log, the console sender's messages and the files in the plugin's
 * data folder.
 */
package me.ItemCap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and loads the plugin as the stand-in console does.
 */
abstract class PluginTest {

    /**
     * A new folder for every test, so configs and counts never carry over between tests; within
     * one test, restarts reuse it.
     */
    @TempDir
    Path root;
    StandInServer server;
    ItemCap plugin;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(root.toFile());
        plugin = (ItemCap) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugin(plugin);
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    /** Restarts the plugin on the same data folder, as a server restart would. */
    void restart() {
        // Saved files survive only because root stays the same folder, so the next start reads
        // what the shutdown left behind.
        server.shutdown();
        startServer();
    }

    void console(String command) {
        server.dispatchCommand(server.getConsoleSender(), command);
    }

    String lastConsoleMessage() {
        var messages = server.getConsoleSender().getMessages();
        // Throws IndexOutOfBoundsException if the console has received no message yet.
        return messages.get(messages.size() - 1);
    }

    void write(String file, String text) throws Exception {
        File f = new File(plugin.getDataFolder(), file);
        // Parent folders are created so paths such as lang/xx.yml can be written before their
        // folder exists.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    boolean logged(String text) {
        return server.output().stream().anyMatch(l -> l.contains(text));
    }

    String data(String file) throws Exception {
        return Files.readString(new File(plugin.getDataFolder(), file).toPath());
    }

    ItemStack tagged(Material material, int amount) {
        ItemStack item = new ItemStack(material, amount);
        plugin.tagAsLimited(item);
        return item;
    }

    StandInPlayer join(String name, boolean op) {
        return server.join(name, op);
    }
}
