/*
 * Shows a 27-slot settings panel for the material each player picked, with every label read from
 * the plugin's current state when the panel is built. Slot 10 flips the block-ender option and
 * reopens the panel so the toggle redraws. Slots 4, 12, 14 and 20 close the inventory and start a
 * chat edit with a mode string. Slot 16 opens the effect menu, slot 22 removes the material's
 * limit and slot 18 goes back, both of the last two returning to the material list.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.GUIs.BaseGUI;
import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemSettingsGUI extends BaseGUI {

    /**
     * The material each player is editing, keyed by UUID, so two admins never share one.
     */
    private final Map<UUID, Material> currentMats = new HashMap<>();

    public ItemSettingsGUI(ItemCap plugin) {
        super(plugin);
    }

    /**
     * The player's material is set before opening because createInventory reads it.
     */
    public void open(Player player, Material mat) {
        currentMats.put(player.getUniqueId(), mat);
        super.open(player);
    }

    @Override
    protected Inventory createInventory(Player player) {
        // Needs open(player, mat) to have run for this player first, since the title uses the
        // material's name.
        Material currentMat = currentMats.get(player.getUniqueId());
        Inventory gui = Bukkit.createInventory(
                null,
                27,
                TextUtil.comp(ChatColor.DARK_BLUE + plugin.tr("gui.item-settings.title") + currentMat.name())
        );

        gui.setItem(10, createToggle(Material.EMERALD, plugin.tr("gui.item-settings.block-ender"), plugin.getOptions(currentMat).isBlockEnder()));
        gui.setItem(4, createButton(Material.NAME_TAG, plugin.tr("gui.item-settings.per-player-limit") + plugin.getOptions(currentMat).getPerPlayerLimit()));
        gui.setItem(12, createButton(Material.PAPER, plugin.tr("gui.item-settings.limit") + plugin.getLimit(currentMat)));
        gui.setItem(14, createButton(Material.CLOCK, plugin.tr("gui.item-settings.chest-timer") + plugin.formatDuration(plugin.getOptions(currentMat).getChestTimerMillis())));
        gui.setItem(16, createButton(Material.ENCHANTED_BOOK, plugin.tr("gui.item-settings.effects") + "(" + plugin.getEffects(currentMat).size() + ")"));
        gui.setItem(20, createButton(Material.PLAYER_HEAD, ChatColor.AQUA + plugin.tr("gui.item-settings.tag-player")));
        gui.setItem(22, createButton(Material.BARRIER, ChatColor.RED + plugin.tr("gui.item-settings.remove")));
        gui.setItem(18, createButton(Material.ARROW, ChatColor.YELLOW + plugin.tr("gui.common.back")));

        return gui;
    }

    @Override
    public void handleClick(Player player, int slot) {
        // Every branch below uses this per-player material, so a click acts only on what that
        // player opened.
        Material mat = currentMats.get(player.getUniqueId());
        switch (slot) {
            case 10 -> {
                boolean state = !plugin.getOptions(mat).isBlockEnder();
                plugin.setBlockEnder(mat, state);
                // Reopening with the same material rebuilds the panel so the toggle's lore shows
                // the new state.
                open(player, mat);
            }
            case 4 -> {
                player.closeInventory();
                // The inventory is closed before each chat edit, presumably so the player can
                // type; the mode string selects the setting being edited.
                plugin.startChatEdit(player, mat, "per-player-limit");
            }
            case 12 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "limit");
            }
            case 14 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "chest-timer");
            }
            case 16 -> plugin.getEffectMenu().open(player, mat);
            case 22 -> {
                plugin.removeItemLimit(mat);
                player.sendMessage(ChatColor.GREEN + plugin.tr("messages.limit-removed") + mat.name());
                // Returns to the material list at the page that getGuiItemInfo reports for this
                // material.
                plugin.getAdminEditGUI().open(player, plugin.getGuiItemInfo(mat).getPage());
            }
            case 20 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "tag-player");
            }
            case 18 -> plugin.getAdminEditGUI().open(player, plugin.getGuiItemInfo(mat).getPage());
        }
    }

    /**
     * Every label is given a yellow prefix ahead of any color the caller put in the name.
     */
    private ItemStack createButton(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(ChatColor.YELLOW + name));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The lore is a single line reading enabled in green or disabled in red, chosen by state.
     */
    private ItemStack createToggle(Material mat, String name, boolean state) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(ChatColor.YELLOW + name));
            meta.lore(TextUtil.compLore(List.of(state ? ChatColor.GREEN + plugin.tr("gui.common.enabled") : ChatColor.RED + plugin.tr("gui.common.disabled"))));
            item.setItemMeta(meta);
        }
        return item;
    }
}
