// Stand-in server (no Paper server here): the console command sender; its messages are printed and kept.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Messages received so far, without colour codes. */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public void sendMessage(String message) {
        String plain = StandInServer.plain(String.valueOf(message));
        messages.add(plain);
        server.print(plain);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(StandInServer.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public StandInServer getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission check passes here, whereas a real console, though op, is still refused
        // permissions whose default is false.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
