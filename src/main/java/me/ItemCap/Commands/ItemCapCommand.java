/*
 * Handles the /ic command by switching on the lowercased first argument. Most subcommands check
 * their own permission node, validate the remaining arguments and pass the work to the plugin
 * object: reloading, resetting craft counts, setting limits with an optional potion effect, or
 * tagging a player's items. Player senders get GUIs for reload confirmation, the limiter view and
 * the admin menu. Console senders get a direct reload or a players-only message. Replies come from
 * translation keys through plugin.tr, with placeholders such as %item% filled by String.replace.
 */
package me.ItemCap.Commands;

import java.util.ArrayList;
import java.util.List;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.EffectData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class ItemCapCommand implements CommandExecutor {

    private final ItemCap plugin;

    public ItemCapCommand(ItemCap plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, help is shown and args[0] is never read, so the switch below cannot
        // fail on an empty array.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommand names case-insensitive: RESET and Reset both reach the
        // reset case.
        switch (args[0].toLowerCase()) {

            case "reload": {
                if (!sender.hasPermission("ItemCap.reload")) return deny(sender);
                // A player gets a confirm menu, and the reload runs only if confirm is pressed,
                // with that player passed to reloadPlugin. The console has no inventory view, so
                // its reload runs at once.
                if (sender instanceof Player p) {
                    plugin.getConfirmGUI().open(p, "Reload Config?", () -> plugin.reloadPlugin(p));
                }else {
                    plugin.reloadPlugin(sender);
                }

                break;
            }

            case "check": {
                 // No permission is checked here; any player can open the limiter view, which
                 // starts at page 0.
                 if (sender instanceof Player p) {
                    plugin.getLimiterGUI().open(p, 0);
                } else {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.only-players"));
                }

                break;
            }

            case "menu": {
                 if (sender instanceof Player p) {
                     // Requires ItemCap.admin, but replies with its own message key and breaks
                     // instead of calling deny.
                     if (!p.hasPermission("ItemCap.admin")) {
                         sender.sendMessage(ChatColor.RED + plugin.tr("commands.admin-menu-no-permission"));
                         break;
                     }
                    plugin.getGuiManager().openGUI(p, plugin.getAdminMenuGUI());
                } else {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.only-players"));
                }
                break;
            }

            case "version": {
                if (!sender.hasPermission("ItemCap.version")) return deny(sender);
                // The version comes from the plugin's description and replaces %version% in the
                // translated text.
                sender.sendMessage(ChatColor.GOLD + "ItemCap " + plugin.tr("commands.version").replace("%version%", plugin.getDescription().getVersion()));
                break;
            }

            case "reset": {
                if (!sender.hasPermission("ItemCap.reset")) return deny(sender);

                // Needs exactly two arguments. The value all, in any case, clears every craft
                // count and all leaked coordinates; any other value is read as one material.
                if (args.length == 2) {
                    if (args[1].equalsIgnoreCase("all")) {
                        plugin.resetAllCraftCounts();
                        plugin.clearAllLeakedCoords();
                        sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.reset-all"));
                        break;
                    }

                    Material mat = Material.matchMaterial(args[1]);
                    // A real material that has no limit gets the same invalid-item reply as an
                    // unknown name.
                    if (mat != null && plugin.isItemLimited(mat)) {
                        plugin.resetCraftCount(mat);
                        sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.reset-item").replace("%item%", mat.name()));
                    } else {
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-item"));
                    }
                } else {
                    sendHelp(sender);
                }
                break;
            }

            case "set": {
                if (!sender.hasPermission("ItemCap.set")) return deny(sender);
                // Expects /ic set <item> <amount> [effect] [amplifier]; arguments after the fifth
                // are ignored.
                if (args.length >= 3) {
                    Material mat = Material.matchMaterial(args[1]);
                    int amount;
                    try {
                        // The amount is parsed before the material is checked, so /ic set foo x
                        // reports the number error, not the item error.
                        amount = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.amount-not-number"));
                        return true;
                    }

                    // Zero is an accepted limit; only negative amounts are refused here.
                    if (mat == null || amount < 0) {
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-item-or-amount"));
                        return true;
                    }

                    // The list stays empty when no effect, an unknown effect or a 0 amplifier is
                    // given, and the limit is still stored with that empty list.
                    List<EffectData> effects = new ArrayList<>();
                    // The effect is read only when both name and amplifier are present. With
                    // exactly four arguments the name is dropped and the no-effect message is
                    // sent.
                    if (args.length >= 5) {
                        String effectName = args[3];
                        int amplifier;
                        try {
                            // A non-number amplifier ends the command before setItemLimit, so the
                            // limit is left unchanged too.
                            amplifier = Integer.parseInt(args[4]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + plugin.tr("commands.amplifier-not-number"));
                            return true;
                        }

                        // Looks the name up in the minecraft namespace after lowercasing it, so
                        // "SPEED" resolves as minecraft:speed; a name that is no valid key is unknown.
                        PotionEffectType effectType;
                        try {
                            effectType = Registry.EFFECT.get(NamespacedKey.minecraft(effectName.toLowerCase()));
                        } catch (IllegalArgumentException e) {
                            effectType = null;
                        }

                        if (effectType != null) {
                            // Maps the typed value before storing it: -1 becomes
                            // Integer.MAX_VALUE, 0 adds no effect, and any other number is kept.
                            // The reply still echoes the raw args[4].
                            if (amplifier == -1) {
                                amplifier = Integer.MAX_VALUE;
                            }

                            if (amplifier != 0) {
                                effects.add(new EffectData(effectType, amplifier));
                                // The effect is shown by the upper-cased path of its key, e.g.
                                // minecraft:speed prints as SPEED.
                                sender.sendMessage(ChatColor.GREEN + plugin.tr("commands.effect-added").replace("%effect%", effectType.getKey().getKey().toUpperCase()).replace("%amp%", args[4]).replace("%item%", mat.name()));
                            }
                        } else {
                            // An unknown effect only warns; the limit below is still set, without
                            // effects.
                            sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-effect").replace("%effect%", effectName));
                        }
                    } else {
                        sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.no-effect-set"));
                    }

                    plugin.setItemLimit(mat, amount, effects);
                    sender.sendMessage(ChatColor.GREEN + plugin.tr("commands.limit-set").replace("%item%", mat.name()).replace("%amount%", String.valueOf(amount)));
                } else {
                    sendHelp(sender);
                }
                break;
            }

            case "tag": {
                if (!sender.hasPermission("ItemCap.tag")) return deny(sender);
                // Messages in this case are fixed English text, not translated keys.
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /ic tag <player> <item> [amount]");
                    return true;
                }
                // Only an online player is found by name; an offline one yields null.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found or offline.");
                    return true;
                }
                Material mat = Material.matchMaterial(args[2]);
                if (mat == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid item.");
                    return true;
                }
                // The amount defaults to 1 and has no range check here, so zero or negative values
                // are passed on as typed.
                int amount = 1;
                if (args.length >= 4) {
                    try { amount = Integer.parseInt(args[3]); } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Amount must be a number.");
                        return true;
                    }
                }
                plugin.tagPlayerItems(sender, target, mat, amount);
                break;
            }

            case "help": {
                sendHelp(sender);
                break;
            }

            // Any unknown subcommand shows the same help list as /ic help.
            default: {
                sendHelp(sender);
                break;
            }
        }

        // Returning true on every path means Bukkit never prints the usage text for this command.
        return true;
    }

    /**
     * Sent to every sender regardless of permission. Version and help are not listed, and the tag
     * line is fixed English.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== ItemCap " + plugin.tr("commands.help-title") + "===");
        sender.sendMessage(ChatColor.YELLOW + "/ic reload - " + plugin.tr("commands.help-reload"));
        sender.sendMessage(ChatColor.YELLOW + "/ic check - " + plugin.tr("commands.help-check"));
        sender.sendMessage(ChatColor.YELLOW + "/ic reset <item|all> - " + plugin.tr("commands.help-reset"));
        sender.sendMessage(ChatColor.YELLOW + "/ic set " + plugin.tr("commands.help-set"));
        sender.sendMessage(ChatColor.YELLOW + "/ic menu - " + plugin.tr("commands.help-menu"));
        sender.sendMessage(ChatColor.YELLOW + "/ic tag <player> <item> [amount] - manually tag an untagged item as limited");
    }

    /**
     * Returns true so a case can end onCommand with return deny(sender).
     */
    private boolean deny(CommandSender sender) {
        sender.sendMessage(ChatColor.RED + plugin.tr("commands.no-permission"));
        return true;
    }

}
