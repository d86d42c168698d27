// Stand-in for the Paper API (no Paper server here): org.bukkit.command.CommandSender (an Adventure audience).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isOp();
}
