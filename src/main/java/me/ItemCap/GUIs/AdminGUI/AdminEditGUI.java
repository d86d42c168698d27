/*
 * Shows an admin a paged 54-slot list of every limited material, each icon's lore summing up its
 * limit, options and effects, with previous, next and back controls in the bottom row. open builds
 * a page, records it as the player's view, opens it and then stores the page number. The click
 * listener cancels clicks whose top inventory is that player's view and passes clicks inside it to
 * handleClick. handleClick sends material icons to the item settings screen and navigation slots
 * back to open or to the admin menu. Closing any inventory drops the stored page, so a later click
 * falls back to page 0.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.GUIs.BaseGUI;
import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AdminEditGUI extends BaseGUI implements Listener {

    // 54 = 45 (items) + last row slots for navigation
    private final int itemsPerPage = 45;
    /**
     * Zero-based page each player is viewing, keyed by UUID; onClose removes it, and a missing
     * entry reads as page 0 in handleClick.
     */
    private final Map<UUID, Integer> playerPages = new HashMap<>();
    /**
     * The list each player has open, keyed by UUID, so two admins never share one view.
     */
    private final Map<UUID, Inventory> views = new HashMap<>();

    public AdminEditGUI(ItemCap plugin) {
        super(plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Also overwrites the inherited inventory field, which therefore holds only the view built
     * last, whichever player it belongs to.
     */
    public void open(Player player, int page) {
        inventory = createInventory(page);
        views.put(player.getUniqueId(), inventory);
        // Opening closes the previous view, which clears the stored page, so store it afterwards
        player.openInventory(inventory);
        playerPages.put(player.getUniqueId(), page);
    }

    /**
     * Always builds page 0 and records it as the player's view without writing playerPages, so
     * handleClick counts from page 0 for such a view.
     */
    @Override
    protected Inventory createInventory(Player player) {
        Inventory gui = createInventory(0);
        views.put(player.getUniqueId(), gui);
        return gui;
    }

    /**
     * Page is zero-based: with 100 materials, page 2 gives start 90 and end min(135, 100) = 100,
     * so slots 0-9 get icons, previous is shown and next is hidden. A page past the end leaves
     * start above end, so the loop is skipped and only the navigation row appears.
     */
    protected Inventory createInventory(int page) {
        // Copied into a list so materials can be read by index; page contents follow the order the
        // plugin returns them in.
        List<Material> limited = new ArrayList<>(plugin.getLimitedItems());
        int total = limited.size();
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, total);
        Inventory gui = Bukkit.createInventory(null, 54,
                TextUtil.comp(ChatColor.DARK_GREEN + plugin.tr("gui.admin-edit.title") + " (" + plugin.tr("gui.admin-edit.page") + " " + (page + 1) + ")"));
        // Slot counter restarts at 0, so each page fills slots 0-44 whatever its start index.
        int idx = 0;
        for (int i = start; i < end; i++) {
            Material mat = limited.get(i);
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(TextUtil.comp(ChatColor.YELLOW + mat.name()));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.limit") + " " + plugin.getLimit(mat));
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.block-ender") + " " + plugin.getOptions(mat).isBlockEnder());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.chest-timer") + " " + plugin.formatDuration(plugin.getOptions(mat).getChestTimerMillis()));
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.slot") + " " + plugin.getOptions(mat).getSlot());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.item-page") + " " + plugin.getOptions(mat).getPage());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.per-player-limit") + " " + plugin.getOptions(mat).getPerPlayerLimit());
                lore.add(ChatColor.GOLD + plugin.tr("gui.admin-edit.effects"));
                // Each effect key is shown upper-cased, and an amplifier of Integer.MAX_VALUE is
                // displayed as -1.
                plugin.getEffects(mat).forEach(effect -> lore.add(ChatColor.GRAY + plugin.tr("gui.admin-edit.effect-entry").replace("%effect%", effect.getType().getKey().getKey().toUpperCase(Locale.ROOT)).replace("%amp%", String.valueOf(effect.getAmplifier() == Integer.MAX_VALUE ? -1 : effect.getAmplifier()))));
                meta.lore(TextUtil.compLore(lore));
                // Only material icons carry the plugin's GUI item key, set to byte 1; the
                // navigation buttons built by createNav do not.
                meta.getPersistentDataContainer().set(plugin.getGuiItemKey(), PersistentDataType.BYTE, (byte) 1);
                item.setItemMeta(meta);
            }
            gui.setItem(idx++, item);
        }
        // Navigation bar: previous/next at bottom corners, back at the bottom center.
        if (page > 0) gui.setItem(45, createNav(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.previous")));
        // Next appears only while materials remain after this page, which is what keeps
        // handleClick's page + 1 inside range.
        if (end < total) gui.setItem(53, createNav(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.next")));
        gui.setItem(49, createNav(Material.BARRIER, ChatColor.RED + plugin.tr("gui.common.back")));
        return gui;
    }

    private ItemStack createNav(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void handleClick(Player player, int slot) {
        Inventory view = views.get(player.getUniqueId());
        // Players with no recorded view are ignored.
        if (view == null) return;
        int page = playerPages.getOrDefault(player.getUniqueId(), 0);
        ItemStack clicked = view.getItem(slot);
        // Empty slots are ignored, so clicking a corner where no arrow was placed does nothing.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Any filled slot below 45 is a material icon, and its type alone identifies the material
        // to edit.
        if (slot < itemsPerPage) { // Material slots (0-44)
            plugin.getItemSettingsGUI().open(player, clicked.getType());
            return;
        }
        if (slot == 45) { // Previous
            // Clamped so a stale page of 0 never yields a negative page.
            open(player, Math.max(0, page - 1));
            return;
        }
        if (slot == 53) { // Next
            open(player, page + 1);
            return;
        }
        if (slot == 49) { // Back
            plugin.getGuiManager().openGUI(player, plugin.getAdminMenuGUI());
            return;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        // Only clicks whose top inventory is this player's own list are handled. The event is
        // cancelled before handling so icons cannot be taken or moved, and only clicks in this
        // inventory itself are handled.
        Inventory view = views.get(player.getUniqueId());
        // A player with no view gives a null here, which never equals the top inventory, so the
        // event is left alone.
        if (!e.getView().getTopInventory().equals(view)) return;
        e.setCancelled(true);
        // Identity check: clicks in the player's own inventory below stay cancelled but trigger
        // nothing.
        if (e.getClickedInventory() == view) handleClick(player, e.getSlot());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Runs for every inventory close by any player, not just this screen; the views entry is
        // kept.
        playerPages.remove(e.getPlayer().getUniqueId());
    }
}
