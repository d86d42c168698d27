/*
 * Keeps, per player, the material being edited and a snapshot of its effects, taken from the
 * plugin when open runs. createInventory shows one icon per registered effect type in name order,
 * as a potion with the matching base type where one exists and as paper otherwise. Each icon's
 * lore tells whether the effect is applied. A click on an unapplied effect closes the view and
 * starts the plugin's chat edit; a click on an applied one removes it at once, saves, refreshes
 * the snapshot and rebuilds the view. Slot 49 returns to the item settings screen.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.ItemCap.GUIs.BaseGUI;
import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.EffectData;
import me.ItemCap.Secundary.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * Lists every registered potion effect for one material and lets an admin toggle it.
 * createInventory reads the player's material and applied effects, so both must be set before
 * the view is built.
 */
public class EffectMenu extends BaseGUI {

    /** Per player, keyed by UUID, so two admins never share one material. */
    private final Map<UUID, Material> currentMats = new HashMap<>();
    /**
     * Snapshot of each player's applied effects, refreshed by open and after a removal; an effect
     * added through chat edit shows up only when open runs again.
     */
    private final Map<UUID, List<EffectData>> appliedEffectsByPlayer = new HashMap<>();

    public EffectMenu(ItemCap plugin) {
        super(plugin);
    }

    public void open(Player player, Material mat) {
        currentMats.put(player.getUniqueId(), mat);
        // Initialize applied effects
        appliedEffectsByPlayer.put(player.getUniqueId(), plugin.getEffects(mat));
        super.open(player);
    }

    @Override
    protected Inventory createInventory(Player player) {
        Material currentMat = currentMats.get(player.getUniqueId());
        List<EffectData> appliedEffects = appliedEffectsByPlayer.get(player.getUniqueId());
        Inventory gui = Bukkit.createInventory(
                null,
                54,
                TextUtil.comp(ChatColor.DARK_PURPLE + plugin.tr("gui.effects.title") + currentMat.name())
        );

        // Sorted case-insensitively by key so the layout stays the same between builds while the
        // registry is unchanged.
        List<PotionEffectType> sortedEffects = Registry.EFFECT.stream()
                .filter(Objects::nonNull)
                .sorted((a, b) -> a.getKey().getKey().compareToIgnoreCase(b.getKey().getKey()))
                .toList();

        int i = 0;
        for (PotionEffectType pet : sortedEffects) {
            String effectName = pet.getKey().getKey().toUpperCase(Locale.ROOT);
            // An effect counts as applied when a snapshot entry's key equals this name ignoring
            // case; the first match is used.
            EffectData applied = appliedEffects.stream()
                    .filter(e -> e.getType().getKey().getKey().equalsIgnoreCase(effectName))
                    .findFirst().orElse(null);

            ItemStack item;

            try {
                // valueOf throws IllegalArgumentException when no PotionType constant has this
                // exact name, which sends the icon to the paper branch below.
                PotionType pt = PotionType.valueOf(effectName.toUpperCase(Locale.ROOT));
                item = new ItemStack(Material.POTION);
                PotionMeta pm = (PotionMeta) item.getItemMeta();

                // Set the base potion type
                pm.setBasePotionType(pt);
                pm.displayName(TextUtil.comp(ChatColor.YELLOW + effectName));
                pm.lore(TextUtil.compLore(getEffectLore(applied)));

                // Hide the additional potion tooltip for applied effects
                if (applied != null) {
                    pm.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
                }

                item.setItemMeta(pm);
            } catch (IllegalArgumentException ex) {
                // Fallback to PAPER if no PotionType exists for this effect
                item = new ItemStack(Material.PAPER);
                ItemMeta meta = item.getItemMeta();
                meta.displayName(TextUtil.comp(ChatColor.YELLOW + effectName));
                meta.lore(TextUtil.compLore(getEffectLore(applied)));
                item.setItemMeta(meta);
            }

            // Only the first 54 effects get slots, and the back button set afterwards replaces
            // whatever icon landed in slot 49.
            if (i < 54) {
                gui.setItem(i++, item);
            }
        }
        gui.setItem(49, createBackButton());
        return gui;
    }

    private List<String> getEffectLore(EffectData applied) {
        if (applied == null)
            return Arrays.asList(ChatColor.RED + plugin.tr("gui.effects.not-applied"), ChatColor.GRAY + plugin.tr("gui.effects.apply"));
        return Arrays.asList(ChatColor.GREEN + plugin.tr("gui.effects.applied"), ChatColor.GRAY + plugin.tr("gui.effects.remove"));
    }

    @Override
    public void handleClick(Player player, int slot) {
        Material currentMat = currentMats.get(player.getUniqueId());
        List<EffectData> appliedEffects = appliedEffectsByPlayer.get(player.getUniqueId());
        // Checked first so the back button is never looked up as an effect.
        if (slot == 49) {
            plugin.getItemSettingsGUI().open(player, currentMat);
            return;
        }

        // Reads the top inventory the player has open now rather than a stored view.
        Inventory inv = player.getOpenInventory().getTopInventory();
        ItemStack clicked = inv.getItem(slot);
        if (clicked == null || !clicked.hasItemMeta()) return;

        // The effect is identified by the icon's plain display name, the upper-cased key written
        // by createInventory, and matched ignoring case.
        String effectName = TextUtil.plain(clicked.getItemMeta().displayName());
        EffectData currentEffect = appliedEffects.stream()
                .filter(e -> e.getType().getKey().getKey().equalsIgnoreCase(effectName))
                .findFirst().orElse(null);

        if (currentEffect == null) {
            // Add effect - close and do chat edit
            player.closeInventory();
            // The effect name is handed to the chat edit as its extra argument.
            plugin.startChatEdit(player, currentMat, "add-effect", effectName);
        } else {
            // Remove effect - happens instantly
            plugin.removeEffect(currentMat, effectName);
            // Writes the material's limit back together with its effect list as it stands after
            // the removal.
            plugin.setItemLimit(currentMat, plugin.getLimit(currentMat), plugin.getEffects(currentMat));
            // Refresh local list and reopen to show visual change
            appliedEffectsByPlayer.put(player.getUniqueId(), plugin.getEffects(currentMat));
            player.sendMessage(ChatColor.GREEN + plugin.tr("messages.effect-removed") + currentMat.name());
            // Rebuilding through createInventory picks up the refreshed snapshot, so the icon's
            // lore switches to not applied.
            super.open(player);
        }
    }

    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.comp(ChatColor.YELLOW + plugin.tr("gui.common.back")));
            item.setItemMeta(meta);
        }
        return item;
    }
}
