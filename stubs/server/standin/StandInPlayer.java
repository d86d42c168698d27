// Stand-in server (no Paper server here): an online player; its messages are printed as "[Name] text" and kept.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.SmithingInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final InventoryView craftingView =
            new StandInView(new StandInCraftingInventory(InventoryType.CRAFTING, this), inventory, this, null);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private InventoryView open;
    private ItemStack cursor;

    /** The offline-mode UUID of the name, as a server without authentication gives it. */
    public StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Ops hold every permission; others those granted here or given by default in plugin.yml. */
    @Override
    public boolean hasPermission(String permission) {
        return server.permits(op, permissions, permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    /** As in Paper, a null message is refused. */
    @Override
    public void sendMessage(String message) {
        if (message == null) throw new IllegalArgumentException("message cannot be null");
        receive(StandInServer.plain(message));
    }

    @Override
    public void sendMessage(Component message) {
        receive(StandInServer.plain(message));
    }

    private void receive(String plain) {
        messages.add(plain);
        server.print("[" + name + "] " + plain);
    }

    /** Messages received so far, without colour codes. */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove player " + name);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view; the player's own crafting view when nothing is open. */
    @Override
    public InventoryView getOpenInventory() {
        return open != null ? open : craftingView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        // No InventoryOpenEvent is fired here, unlike Paper, where a listener can cancel the
        // opening.
        open = new StandInView(inventory, this.inventory, this, server.titleOf(inventory));
        return open;
    }

    /** Closes an open view (firing InventoryCloseEvent); the cursor item goes back to the inventory. */
    @Override
    public void closeInventory() {
        if (open == null) return;
        InventoryView view = open;
        open = null;
        server.callEvent(new InventoryCloseEvent(view));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItemNaturally(getLocation(), left));
            cursor = null;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        // The given stack is kept, not copied as in Paper, so later changes to the caller's stack
        // also change the cursor.
        cursor = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public synchronized boolean addPotionEffect(PotionEffect effect) {
        // Any effect of the same type is overwritten here and no EntityPotionEffectEvent is fired,
        // whereas in Paper the new effect merges with the old one, so a weaker effect does not
        // replace a stronger one, and the event can cancel it.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public synchronized PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public synchronized Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** Effects count down one tick; infinite ones (-1) stay. */
    synchronized void tickEffects() {
        effects.replaceAll((type, effect) -> effect.isInfinite() ? effect : effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> !effect.isInfinite() && effect.getDuration() <= 0);
    }

    /** As typed in chat: PlayerCommandPreprocessEvent("/" + command), then the (possibly changed) command runs. */
    @Override
    public boolean performCommand(String command) {
        // Paper's performCommand dispatches at once, with no PlayerCommandPreprocessEvent and no
        // log line, while this stub fires the event and logs, as for a typed command.
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, "/" + command);
        server.callEvent(event);
        if (event.isCancelled()) return false;
        server.getLogger().info(name + " issued server command: " + event.getMessage());
        return server.dispatchCommand(this, event.getMessage().substring(1));
    }

    /** A "/" line runs as a command; else AsyncChatEvent, and unless cancelled "<Name> text" reaches its viewers. */
    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            performCommand(msg.substring(1));
            return;
        }
        Set<Audience> viewers = new LinkedHashSet<>();
        viewers.add(server.getConsoleSender());
        viewers.addAll(server.getOnlinePlayers());
        Component message = Component.text(msg);
        AsyncChatEvent event = new AsyncChatEvent(true, this, viewers, message, message);
        server.callEvent(event);
        if (event.isCancelled()) return;
        // The event's renderer is ignored here, whereas Paper renders each viewer's line with it,
        // so a listener's custom chat format shows in Paper but not in this stub.
        Component line = Component.text("<" + name + "> ").append(event.message());
        for (Audience viewer : event.viewers()) viewer.sendMessage(line);
    }

    /** Left-clicks a raw slot of the open view. */
    public InventoryClickEvent click(int rawSlot) {
        return click(rawSlot, ClickType.LEFT, -1);
    }

    /**
     * Clicks a raw slot of the open view: CraftItemEvent or SmithItemEvent for the result slot of a crafting or
     * smithing inventory, else InventoryClickEvent. Unless cancelled, the click then moves items in a plain way.
     */
    public InventoryClickEvent click(int rawSlot, ClickType click, int hotbarButton) {
        InventoryView view = getOpenInventory();
        SlotType type = view.getSlotType(rawSlot);
        Inventory top = view.getTopInventory();
        InventoryAction action = actionOf(view, rawSlot, click);
        InventoryClickEvent event;
        if (type == SlotType.RESULT && top instanceof CraftingInventory) {
            event = new CraftItemEvent(view, type, rawSlot, click, action, hotbarButton);
        } else if (type == SlotType.RESULT && top instanceof SmithingInventory) {
            event = new SmithItemEvent(view, type, rawSlot, click, action, hotbarButton);
        } else {
            event = new InventoryClickEvent(view, type, rawSlot, click, action, hotbarButton);
        }
        server.callEvent(event);
        if (!event.isCancelled() && getOpenInventory() == view) apply(view, rawSlot, type, click, hotbarButton);
        return event;
    }

    private InventoryAction actionOf(InventoryView view, int rawSlot, ClickType click) {
        ItemStack current = view.getItem(rawSlot);
        if (click == ClickType.NUMBER_KEY) return InventoryAction.HOTBAR_SWAP;
        if (click.isShiftClick()) return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        if (click == ClickType.DOUBLE_CLICK) return InventoryAction.COLLECT_TO_CURSOR;
        if (click != ClickType.LEFT && click != ClickType.RIGHT) return InventoryAction.UNKNOWN;
        if (cursor == null) return current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL;
        if (current == null || current.isSimilar(cursor)) return InventoryAction.PLACE_ALL;
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    /** Left/right: pick up, place, merge or swap with the cursor; shift: move to the other inventory; number key: swap with the hotbar. */
    private void apply(InventoryView view, int rawSlot, SlotType type, ClickType click, int hotbarButton) {
        Inventory inv = view.getInventory(rawSlot);
        if (inv == null) return;
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        if (click == ClickType.NUMBER_KEY && hotbarButton >= 0) {
            ItemStack hotbar = inventory.getItem(hotbarButton);
            inv.setItem(slot, hotbar);
            inventory.setItem(hotbarButton, current);
        } else if (click.isShiftClick() && current != null) {
            Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current.clone());
            inv.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
            // A shift-click takes the result only once, whereas the vanilla server keeps crafting
            // while ingredients last; here nothing refills the result slot afterwards.
            if (type == SlotType.RESULT) useIngredients(inv, slot);
        } else if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            if (type == SlotType.RESULT) {
                if (current == null || cursor != null && (!cursor.isSimilar(current)
                        || cursor.getAmount() + current.getAmount() > cursor.getMaxStackSize())) return;
                if (cursor == null) cursor = current.clone();
                else cursor.setAmount(cursor.getAmount() + current.getAmount());
                inv.setItem(slot, null);
                useIngredients(inv, slot);
            } else if (cursor != null && current != null && current.isSimilar(cursor)) {
                int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                ItemStack merged = current.clone();
                merged.setAmount(current.getAmount() + moved);
                inv.setItem(slot, merged);
                cursor.setAmount(cursor.getAmount() - moved);
                if (cursor.getAmount() <= 0) cursor = null;
            } else {
                inv.setItem(slot, cursor);
                cursor = current == null ? null : current.clone();
            }
        }
    }

    /** Taking a result uses one of each other item of the crafting or smithing inventory. */
    private static void useIngredients(Inventory inv, int resultSlot) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (i == resultSlot || item == null) continue;
            ItemStack less = item.clone();
            less.setAmount(item.getAmount() - 1);
            inv.setItem(i, less.getAmount() <= 0 ? null : less);
        }
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
