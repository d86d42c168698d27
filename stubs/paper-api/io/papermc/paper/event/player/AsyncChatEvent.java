// Stand-in for the Paper API (no Paper server here): io.papermc.paper.event.player.AsyncChatEvent (no renderer or signed message).
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public final class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Audience> viewers;
    private final Component originalMessage;
    private Component message;
    private boolean cancelled;

    public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message, Component originalMessage) {
        super(player, async);
        this.viewers = viewers;
        this.message = message;
        this.originalMessage = originalMessage;
    }

    public Set<Audience> viewers() {
        return viewers;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        // Paper rejects a null message here; this stub stores it.
        this.message = message;
    }

    public Component originalMessage() {
        return originalMessage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
