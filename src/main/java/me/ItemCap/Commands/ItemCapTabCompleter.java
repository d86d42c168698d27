/*
 * Builds /ic tab-completion candidates from how many arguments have been typed and which
 * subcommand comes first. It then keeps only those that start with the last argument, ignoring
 * case.
 */
package me.ItemCap.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.ItemCap.ItemCap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /ic: subcommands, then the items, players and effects each subcommand takes, filtered
 * by what was typed.
 */
public class ItemCapTabCompleter implements TabCompleter {

    /**
     * Offered in this order while only the first argument is being typed; e.g. "re" leaves reload
     * and reset.
     */
    private static final List<String> SUBCOMMANDS = List.of("help", "check", "menu", "reload", "reset", "set", "tag", "version");

    private final ItemCap plugin;

    public ItemCapTabCompleter(ItemCap plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // Read before any length check; with one argument this is the partly typed subcommand
        // itself.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (sub.equals("reset") && args.length == 2) {
            options.add("all");
            plugin.getLimitedItems().forEach(mat -> options.add(mat.name()));
        } else if (sub.equals("set") && args.length == 2) {
            for (Material mat : Material.values()) options.add(mat.name());
        } else if (sub.equals("set") && args.length == 4) {
            // Effect keys are offered upper-cased, so speed shows as SPEED; the fourth argument
            // comes after item and amount.
            Registry.EFFECT.stream().forEach(type -> options.add(type.getKey().getKey().toUpperCase(Locale.ROOT)));
        } else if (sub.equals("tag") && args.length == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
        } else if (sub.equals("tag") && args.length == 3) {
            plugin.getLimitedItems().forEach(mat -> options.add(mat.name()));
        }
        // Matches by prefix regardless of case, so "diamond_s" still keeps DIAMOND_SWORD; an empty
        // last argument keeps every option.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(option -> !option.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }
}
