// Stand-in server (no Paper server here): its console. Loads the plugin jar, then runs the lines typed on standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Usage: Console [run folder, default "run"] [plugin jar, default the newest target/ItemCap-*.jar].
 * Lines: join NAME [op] | NAME: /COMMAND | NAME: TEXT | click NAME SLOT | view NAME | give NAME MATERIAL [AMOUNT]
 * | tab COMMAND LINE | tick N | stop | any other line is a console command. One tick runs after each line.
 */
public final class Console {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w{1,16}): ?(.*)");

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "run");
        File jar = args.length > 1 ? new File(args[1]) : newestJar();
        if (jar == null || !jar.isFile()) {
            System.err.println("No plugin jar found (build it with: mvn -B package)");
            System.exit(1);
        }
        StandInServer server = StandInServer.start(root);
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader())) {
            JavaPlugin plugin = server.loadPlugin(loader);
            server.enablePlugin(plugin);
            server.print("Stand-in server ready (" + server.getName() + " " + server.getMinecraftVersion() + "); type stop to end");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.stripLeading();
                if (line.trim().equals("stop")) break;
                try {
                    if (!line.isBlank()) run(server, line);
                } catch (RuntimeException ex) {
                    server.print("Error: " + ex);
                }
                // A tick runs after every input line, even a blank or failing one, whereas a real
                // server ticks on its own clock regardless of input.
                server.tick();
            }
            server.shutdown();
        }
    }

    private static File newestJar() {
        File[] jars = new File("target").listFiles((dir, name) ->
                name.startsWith("ItemCap-") && name.endsWith(".jar") && !name.endsWith("-server.jar"));
        return jars == null ? null : Arrays.stream(jars).max(Comparator.comparingLong(File::lastModified)).orElse(null);
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.trim().split("\\s+");
        Matcher playerLine = PLAYER_LINE.matcher(line.trim());
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equalsIgnoreCase("op"));
            case "view" -> view(server, player(server, words[1]));
            case "click" -> player(server, words[1]).click(Integer.parseInt(words[2]));
            case "give" -> {
                StandInPlayer player = player(server, words[1]);
                Material material = Material.matchMaterial(words[2]);
                if (material == null) throw new IllegalArgumentException("Unknown item: " + words[2]);
                int amount = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                player.getInventory().addItem(new ItemStack(material, amount)).values()
                        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                server.print("Gave " + amount + " " + material + " to " + player.getName());
            }
            case "tab" -> {
                List<String> completions = server.tabComplete(server.getConsoleSender(), line.substring(3).stripLeading());
                server.print(completions.isEmpty() ? "(no completions)" : "Completions: " + String.join(", ", completions));
            }
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            default -> {
                if (playerLine.matches()) {
                    StandInPlayer player = player(server, playerLine.group(1));
                    String text = playerLine.group(2);
                    if (text.startsWith("/")) player.performCommand(text.substring(1));
                    else player.chat(text);
                } else {
                    String command = line.trim();
                    server.dispatchCommand(server.getConsoleSender(), command.startsWith("/") ? command.substring(1) : command);
                }
            }
        }
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    /** The title, then each filled raw slot: number, material, amount, plain name and lore (equal neighbours as one range). */
    private static void view(StandInServer server, StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        server.print("View of " + player.getName() + ": " + StandInServer.plain(view.getTitle()));
        int topSize = view.getTopInventory().getSize();
        boolean bottomShown = false;
        String shown = null;
        int first = -1, last = -1;
        for (int raw = 0; raw <= view.countSlots(); raw++) {
            ItemStack item = raw < view.countSlots() ? view.getItem(raw) : null;
            String text = null;
            if (item != null && !item.getType().isAir()) {
                ItemMeta meta = item.getItemMeta();
                text = item.getType() + (item.getAmount() == 1 ? "" : " x" + item.getAmount());
                if (meta != null && meta.hasDisplayName()) text += " \"" + StandInServer.plain(meta.displayName()) + "\"";
                if (meta != null && meta.hasLore()) {
                    for (Component lore : meta.lore()) text += "\n      " + StandInServer.plain(lore);
                }
            }
            if (text != null && text.equals(shown) && raw == last + 1 && raw != topSize) {
                last = raw;
                continue;
            }
            if (shown != null) {
                String range = first == last ? String.valueOf(first) : first + "-" + last;
                for (String line : ("  " + range + ": " + shown).split("\n")) server.print(line);
            }
            if (text != null && raw >= topSize && !bottomShown) {
                server.print("  (player inventory)");
                bottomShown = true;
            }
            shown = text;
            first = last = raw;
        }
    }
}
