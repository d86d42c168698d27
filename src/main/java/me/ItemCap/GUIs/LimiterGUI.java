/*
 * Builds a paged 54-slot view of all limited materials and cancels item moves in it. open sorts
 * the materials by configured page, then slot, then name, and cuts the result into pages of 45. It
 * pins items that name a free slot from 0 to 44, fills the others into the gaps and pads the rest
 * with glass. The view and page for each player UUID are recorded, so this class's own listeners
 * can cancel drags and clicks and turn pages by calling open again.
 */
package me.ItemCap.GUIs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.ItemOptions;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class LimiterGUI implements Listener {

    private final ItemCap plugin;
    /**
     * Five rows of items; the sixth row of the 54-slot view is navigation.
     */
    private final int itemsPerPage = 45;
    private final Map<UUID, Inventory> openInventories = new HashMap<>();
    private final Map<UUID, Integer> pages = new HashMap<>();

    public LimiterGUI(ItemCap plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, int page) {
        List<Material> limited = new ArrayList<>(plugin.getLimitedItems());
        // getOptions must give a value for every limited material. Slot -1 sorts before slot 0, so
        // auto-placed items come first in order but still only take gaps left by pinned ones. The
        // configured page affects ordering only.
        limited.sort((m1, m2) -> {
            ItemOptions d1 = plugin.getOptions(m1);
            ItemOptions d2 = plugin.getOptions(m2);
            if (d1.getPage() != d2.getPage()) {
                return Integer.compare(d1.getPage(), d2.getPage());
            }
            if (d1.getSlot() != d2.getSlot()) {
                return Integer.compare(d1.getSlot(), d2.getSlot());
            }
            return m1.name().compareTo(m2.name());
        });

        // For example, 46 items give ceil(46/45) = 2 pages. With no items maxPages is 0, and the
        // clamp below still yields page 0 and an empty list.
        int maxPages = (int) Math.ceil((double) limited.size() / itemsPerPage);
        if (page < 0) page = 0;
        if (page >= maxPages) page = Math.max(0, maxPages - 1);

        Inventory gui = Bukkit.createInventory(null, 54, TextUtil.comp(ChatColor.GOLD + "ItemCap - " + plugin.tr("gui.limiter.title") + " " + (page + 1)));

        // For example, page 1 of 46 items has start 45 and end min(90, 46) = 46, so one icon.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, limited.size());
        List<Material> pageItems = limited.subList(start, end);

        Map<Integer, Material> fixedSlots = new HashMap<>();
        List<Material> autoItems = new ArrayList<>();

        // An item whose slot is 0–44 is pinned there; any other slot, such as -1, is placed
        // automatically. When two items claim one slot, the first in sort order keeps it and the
        // other is placed automatically.
        for (Material mat : pageItems) {
            ItemOptions opt = plugin.getOptions(mat);
            int slot = opt.getSlot();
            if (slot >= 0 && slot < itemsPerPage && !fixedSlots.containsKey(slot)) {
                fixedSlots.put(slot, mat);
            } else {
                autoItems.add(mat);
            }
        }

        // Pinned icons go in first, so the loop below sees their slots as taken.
        for (Map.Entry<Integer, Material> entry : fixedSlots.entrySet()) {
            gui.setItem(entry.getKey(), createItem(entry.getValue()));
        }

        int autoIndex = 0;
        // Auto items take the lowest empty slots in sort order. With pins at 0 and 2, they land in
        // 1, 3, 4 and so on. A page holds at most 45 items, so all fit.
        for (int i = 0; i < itemsPerPage && autoIndex < autoItems.size(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, createItem(autoItems.get(autoIndex++)));
            }
        }

        for (int i = 0; i < itemsPerPage; i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, createLightFillerGlass());
            }
        }

        // The bottom row is filled first. The arrows then overwrite slots 45 and 53 only when a
        // previous or next page exists.
        for (int i = 45; i < 54; i++) {
            gui.setItem(i, createDarkFillerGlass());
        }

        if (page > 0) gui.setItem(45, createNavigationItem(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.previous")));
        if (page < maxPages - 1) gui.setItem(53, createNavigationItem(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.next")));

        // Stored before opening; the listeners compare the view's top inventory against this
        // object.
        openInventories.put(player.getUniqueId(), gui);
        pages.put(player.getUniqueId(), page);
        player.openInventory(gui);
    }

    private ItemStack createItem(Material mat) {
        // For example, a limit of 10 with 4 crafted shows 6 available; with 12 crafted it shows 0.
        int crafted = plugin.getCrafted(mat);
        int limit = plugin.getLimit(mat);
        // A limit of -1 shows the unlimited label instead of a number; otherwise what is left,
        // never below 0.
        int available = Math.max(0, limit - crafted);

        String leakedCoords = plugin.getLeakedCoords(mat);

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(ChatColor.YELLOW + prettify(mat)));

            int ppl = plugin.getOptions(mat).getPerPlayerLimit();

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.AQUA + plugin.tr("gui.limiter.collected") + crafted);
            lore.add(ChatColor.GREEN + plugin.tr("gui.limiter.available") + (limit == -1 ? plugin.tr("gui.limiter.per-player-unlimit") : available));
            // Any negative per-player limit shows the unlimited label, not only -1.
            lore.add(ChatColor.BLUE + plugin.tr("gui.limiter.per-player-limit") + (ppl < 0 ? plugin.tr("gui.limiter.per-player-unlimit") : ppl));

            // At zero, the limited item gets an enchant glint to mark it as used up. The flags
            // added below hide the enchant text.
            if (limit != -1 && available == 0) {
                meta.addEnchant(Enchantment.INFINITY, 1, true);
            }

            if (leakedCoords != null) {
                lore.add(ChatColor.RED + plugin.tr("gui.limiter.last-leak") + leakedCoords);
            }

            meta.lore(TextUtil.compLore(lore));
            // Only item icons get this marker byte; filler panes and arrows carry none.
            meta.getPersistentDataContainer().set(plugin.getGuiItemKey(), PersistentDataType.BYTE, (byte) 1);
            // Every ItemFlag value is added, not only the one for enchants.
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }

        return item;
    }

    private String prettify(Material mat) {
        // For example, DIAMOND_SWORD becomes Diamond Sword.
        String[] parts = mat.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    private ItemStack createLightFillerGlass() {
        ItemStack glass = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(" "));
            glass.setItemMeta(meta);
        }
        return glass;
    }

    private ItemStack createDarkFillerGlass() {
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(" "));
            glass.setItemMeta(meta);
        }
        return glass;
    }

    private ItemStack createNavigationItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        // Any drag while the limiter view is on top is cancelled, whether its slots are in the top
        // or the bottom inventory.
        Player player = (Player) e.getWhoClicked();
        Inventory open = openInventories.get(player.getUniqueId());
        if (open != null && e.getView().getTopInventory().equals(open)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        Inventory open = openInventories.get(player.getUniqueId());
        if (open == null) return;

        if (!e.getView().getTopInventory().equals(open)) return;

        e.setCancelled(true);

        // Raw slots 0 to 53 belong to the top view, so 45 and 53 here are the arrow slots, never
        // the player's inventory.
        int slot = e.getRawSlot();
        int page = pages.getOrDefault(player.getUniqueId(), 0);

        // Every other click, on icons or glass, is cancelled and does nothing.
        if (slot == 45 && page > 0) {
            open(player, page - 1);
        } else if (slot == 53) {
            // maxPages is recomputed from the current limited items, which may have changed since
            // the view opened.
            int maxPages = (int) Math.ceil((double) plugin.getLimitedItems().size() / itemsPerPage);
            if (page < maxPages - 1) open(player, page + 1);
        }
    }
}
