// Stand-in for the Paper API (no Paper server here): org.bukkit.entity.Player.
package org.bukkit.entity;

public interface Player extends HumanEntity {
    boolean performCommand(String command);

    void chat(String msg);
}
