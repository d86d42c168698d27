// Stand-in for the Paper API (no Paper server here): org.bukkit.Server; a broadcast audience of console and players.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server extends ForwardingAudience {
    String getName();

    String getBukkitVersion();

    String getMinecraftVersion();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    List<World> getWorlds();

    World getWorld(String name);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    PluginCommand getPluginCommand(String name);

    Logger getLogger();
}
