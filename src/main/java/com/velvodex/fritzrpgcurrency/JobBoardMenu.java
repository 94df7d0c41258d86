/*
 * Server-driven menu for the job board, showing one page of at most six contracts from
 * ContractService's catalog together with each contract's state, progress and cooldown. open
 * checks that the player may use the board (placed block or held item), cuts the page out of the
 * catalog and sends it to the client, where fromNetwork reads it back through writePage's exact
 * field order. Live values travel in synced data slots: the selected entry, the result of the last
 * action, then five slots per entry, filled by updateState on every broadcast. Button clicks
 * select an entry, turn the page by reopening the menu, or call ContractService to accept, abandon
 * or claim. The server closes the menu once the board, owner or dimension stops matching, and
 * reopens it when the catalog changes.
 */
package com.velvodex.fritzrpgcurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class JobBoardMenu extends AbstractContainerMenu {
    /**
     * Button ids for actions start at 100 so they never collide with entry indices 0 to 5, which
     * clickMenuButton treats as selections.
     */
    public static final int PAGE_SIZE = 6;
    public static final int ACCEPT = 100;
    public static final int ABANDON = 101;
    public static final int CLAIM = 102;
    public static final int PREVIOUS = 110;
    public static final int NEXT = 111;
    public static final int AVAILABLE = 0;
    public static final int ACTIVE = 1;
    public static final int READY = 2;
    public static final int COOLDOWN = 3;
    public static final int DONE = 4;
    public static final int UNAVAILABLE = 5;
    private static final int MAX_PAGES = 342;
    private static final int HEADER_SLOTS = 2;
    private static final int ENTRY_SLOTS = 5;

    /**
     * Exactly one source is meant: a position for a placed board, or, with a null pos, the
     * inventory slot of a held board.
     */
    public record Access(BlockPos pos, int slot) { public Access { if (pos != null) pos = pos.immutable(); } }

    private final Inventory inventory;
    private final List<ContractDefinition> entries;
    private final int page;
    private final int pageCount;
    /**
     * Holds 2 + 6 * 5 = 32 slots: slot 0 is the selected index, slot 1 the last action result,
     * then per entry its state, progress as a pair and remaining seconds as a pair.
     */
    private final SimpleContainerData data = new SimpleContainerData(HEADER_SLOTS + PAGE_SIZE * ENTRY_SLOTS);
    private final Access access;
    /**
     * The exact stack in the held slot when the menu opened; stillValid compares by identity, so
     * swapping in a different board stack closes the menu.
     */
    private final ItemStack originalBoard;
    private final ResourceKey<Level> dimension;
    /**
     * Null on the client, where fromNetwork passes no owner or access.
     */
    private final String owner;
    /**
     * The player's tickCount at the last catalog comparison, used to throttle broadcastChanges to
     * one check every 20 ticks.
     */
    private int lastCatalogCheck;

    private JobBoardMenu(int id, Inventory inventory, int page, int pageCount, List<ContractDefinition> entries, Access access, String owner) {
        super(FritzRpgCurrencyMod.JOB_BOARD_MENU.get(), id);
        this.inventory = inventory;
        this.page = page;
        this.pageCount = pageCount;
        // Copied so that later catalog changes cannot alter the page this menu compares against.
        this.entries = List.copyOf(entries);
        this.access = access;
        this.owner = owner;
        this.dimension = inventory.player.level().dimension();
        this.lastCatalogCheck = inventory.player.tickCount;
        // Only a held board, with a null pos and a hotbar or offhand slot, records a stack; placed
        // boards and client menus keep EMPTY.
        this.originalBoard = access != null && access.pos() == null && validSlot(access.slot()) ? inventory.getItem(access.slot()) : ItemStack.EMPTY;
        // With no entries, -1 makes selectedDefinition return null, so action buttons do nothing.
        this.data.set(0, this.entries.isEmpty() ? -1 : 0);
        for (int index = 0; index < PAGE_SIZE; index++) {
            // Every entry starts UNAVAILABLE until updateState fills in real states on the server.
            this.data.set(HEADER_SLOTS + index * ENTRY_SLOTS, UNAVAILABLE);
        }
        // Must come after the initial values are set and before updateState, so the slots are
        // tracked and synced to the client.
        this.addDataSlots(this.data);
        this.updateState();
    }

    public static void open(ServerPlayer player, int requested, Access access) {
        if (!canUse(player, access)) return;
        // Opening stops with a message if ContractOwners gives no owner for this player.
        Optional<String> owner = ContractOwners.owner(player);
        if (owner.isEmpty()) {
            player.displayClientMessage(Component.translatable("screen.new_coins.jobs.owner_unavailable"), true);
            return;
        }
        List<ContractDefinition> catalog = ContractService.catalog(player);
        // Rounds up with a minimum of one page: 13 contracts gives (13 + 5) / 6 = 3 pages, and an
        // empty catalog still gives 1.
        int pages = Math.max(1, (catalog.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pages > MAX_PAGES) {
            player.displayClientMessage(Component.translatable("screen.new_coins.jobs.catalog_too_large"), true);
            return;
        }
        // An out-of-range request is pulled in: page 5 of 3 becomes page 2, whose slice for 13
        // contracts is the single entry from index 12.
        int page = Math.clamp(requested, 0, pages - 1);
        int from = page * PAGE_SIZE;
        List<ContractDefinition> entries = List.copyOf(catalog.subList(from, Math.min(catalog.size(), from + PAGE_SIZE)));
        // The factory builds the server menu, and the buffer lambda writes the same page data that
        // fromNetwork reads to build the client copy.
        player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new JobBoardMenu(id, inventory, page, pages, entries, access, owner.get()),
                        Component.translatable("menu.new_coins.job_board")),
                buf -> writePage(buf, page, pages, entries));
    }

    /**
     * Every read is range-checked by bounded, so a malformed buffer throws instead of building a
     * menu with out-of-range values.
     */
    public static JobBoardMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        int page = bounded(buffer.readVarInt(), 0, MAX_PAGES - 1);
        int pages = bounded(buffer.readVarInt(), 1, MAX_PAGES);
        if (page >= pages) {
            throw new IllegalArgumentException("Invalid contract page");
        }
        int count = bounded(buffer.readVarInt(), 0, PAGE_SIZE);
        List<ContractDefinition> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(readDefinition(buffer));
        }
        return new JobBoardMenu(id, inventory, page, pages, entries, null, null);
    }

    /**
     * Field order and string length caps must match readDefinition exactly, since the reader
     * relies on position alone.
     */
    static void writePage(RegistryFriendlyByteBuf buffer, int page, int pageCount, List<ContractDefinition> entries) {
        buffer.writeVarInt(page);
        buffer.writeVarInt(pageCount);
        buffer.writeVarInt(entries.size());
        for (ContractDefinition definition : entries) {
            buffer.writeUtf(definition.id().toString(), 128);
            buffer.writeUtf(definition.title(), 64);
            buffer.writeUtf(definition.description(), 512);
            buffer.writeUtf(definition.category(), 32);
            buffer.writeUtf(definition.icon().toString(), 128);
            buffer.writeUtf(definition.entity().toString(), 128);
            buffer.writeBoolean(definition.entityTag());
            buffer.writeVarInt(definition.required());
            // Writes each tier's reward in index order, and readDefinition reads them back in the
            // same order.
            for (int tier = 0; tier < CoinMath.TIERS; tier++) {
                buffer.writeVarInt(definition.reward().get(tier));
            }
            buffer.writeVarInt(definition.xp());
            buffer.writeBoolean(definition.repeatable());
            buffer.writeVarInt(definition.cooldownSeconds());
            buffer.writeInt(definition.order());
        }
    }

    private static ContractDefinition readDefinition(RegistryFriendlyByteBuf buffer) {
        ResourceLocation id = ResourceLocation.parse(buffer.readUtf(128));
        String title = buffer.readUtf(64);
        String description = buffer.readUtf(512);
        String category = buffer.readUtf(32);
        ResourceLocation icon = ResourceLocation.parse(buffer.readUtf(128));
        ResourceLocation entity = ResourceLocation.parse(buffer.readUtf(128));
        boolean entityTag = buffer.readBoolean();
        int required = bounded(buffer.readVarInt(), 1, 1000000);
        CoinAmounts reward = new CoinAmounts(
                bounded(buffer.readVarInt(), 0, 100000),
                bounded(buffer.readVarInt(), 0, 100000),
                bounded(buffer.readVarInt(), 0, 100000),
                bounded(buffer.readVarInt(), 0, 100000));
        int xp = bounded(buffer.readVarInt(), 0, 1000000);
        boolean repeatable = buffer.readBoolean();
        int cooldown = bounded(buffer.readVarInt(), 0, 31536000);
        int order = bounded(buffer.readInt(), -1000000, 1000000);
        return new ContractDefinition(id, title, description, category, icon, entity, entityTag, required, reward, xp,
                repeatable, cooldown, order);
    }

    /**
     * Throws instead of clamping, so any value outside min..max rejects the whole menu packet.
     */
    private static int bounded(int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Invalid contract menu value");
        }
        return value;
    }

    private static boolean validSlot(int slot) {
        // Slots 0 to 8 are the hotbar and 40 is the offhand in the player inventory.
        return (slot >= 0 && slot <= 8) || slot == 40;
    }

    private static boolean canUse(ServerPlayer player, Access access) {
        // Client-built menus have a null access, so canUse is only meaningful on the server.
        if (access == null || !player.isAlive() || player.isSpectator() || player.isFakePlayer()) return false;
        if (access.pos() != null) {
            return player.level().hasChunkAt(access.pos())
                    && player.level().getBlockState(access.pos()).is(FritzRpgCurrencyMod.JOB_BOARD_BLOCK.get())
                    && player.distanceToSqr(access.pos().getX() + 0.5D, access.pos().getY() + 0.5D, access.pos().getZ() + 0.5D) <= 64.0D;
        }
        // A held board must be in the offhand or in the currently selected hotbar slot.
        return validSlot(access.slot())
                && (access.slot() == 40 || access.slot() == player.getInventory().selected)
                && player.getInventory().getItem(access.slot()).is(FritzRpgCurrencyMod.JOB_BOARD.get());
    }

    public int page() { return page; }
    public int pageCount() { return pageCount; }
    public List<ContractDefinition> entries() { return entries; }
    public int selected() { return data.get(0); }
    public int status() { return data.get(1); }
    public ContractDefinition selectedDefinition() {
        int index = selected();
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }
    /**
     * Indices beyond the page's entries report UNAVAILABLE, the same value the constructor set for
     * unused entries.
     */
    public int state(int index) {
        return index >= 0 && index < entries.size() ? data.get(HEADER_SLOTS + index * ENTRY_SLOTS) : UNAVAILABLE;
    }
    public int progress(int index) {
        return index >= 0 && index < entries.size() ? readPair(HEADER_SLOTS + index * ENTRY_SLOTS + 1) : 0;
    }
    public int remainingSeconds(int index) {
        return index >= 0 && index < entries.size() ? readPair(HEADER_SLOTS + index * ENTRY_SLOTS + 3) : 0;
    }

    // An int is stored across two data slots as low and high 16-bit halves.
    private int readPair(int offset) {
        return (data.get(offset) & 0xFFFF) | ((data.get(offset + 1) & 0xFFFF) << 16);
    }

    /**
     * The high half uses an unsigned shift; 70000 splits into 4464 and 1, and readPair rebuilds
     * 4464 | 1 << 16 = 70000.
     */
    private void writePair(int offset, int value) {
        data.set(offset, value & 0xFFFF);
        data.set(offset + 1, value >>> 16);
    }

    private void updateState() {
        // Runs only on the server; the client receives these values through the synced data slots.
        if (!(inventory.player instanceof ServerPlayer player)) return;
        for (int index = 0; index < entries.size(); index++) {
            ContractService.View view = ContractService.view(player, entries.get(index).id());
            int offset = HEADER_SLOTS + index * ENTRY_SLOTS;
            data.set(offset, view.state());
            writePair(offset + 1, view.progress());
            writePair(offset + 3, view.remainingSeconds());
        }
    }

    /**
     * Equal only if the page count and this page's slice both still match the current catalog;
     * from can exceed the size when the catalog shrank, which makes it stale.
     */
    private boolean catalogCurrent(ServerPlayer player) {
        List<ContractDefinition> catalog = ContractService.catalog(player);
        if (pageCount != Math.max(1, (catalog.size() + PAGE_SIZE - 1) / PAGE_SIZE)) return false;
        int from = page * PAGE_SIZE;
        return from <= catalog.size()
                && entries.equals(catalog.subList(from, Math.min(catalog.size(), from + PAGE_SIZE)));
    }

    private void refreshPage(ServerPlayer player) {
        player.displayClientMessage(Component.translatable("screen.new_coins.jobs.refreshed"), true);
        // Reopening replaces this menu with a fresh one on the same page, or the nearest valid
        // one.
        open(player, page, access);
    }

    @Override
    public void broadcastChanges() {
        if (inventory.player instanceof ServerPlayer player && player.containerMenu == this) {
            if (!stillValid(player)) {
                player.closeContainer();
                return;
            }
            // The catalog comparison runs at most once every 20 player ticks; a stale page is
            // reopened and returns early, so old entries are not synced.
            if (player.tickCount - lastCatalogCheck >= 20) {
                lastCatalogCheck = player.tickCount;
                if (!catalogCurrent(player)) {
                    refreshPage(player);
                    return;
                }
            }
        }
        updateState();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        if (player != inventory.player) return false;
        // The client cannot check the board or owner, so it leaves closing to the server.
        if (player.level().isClientSide) return true;
        if (!(player instanceof ServerPlayer serverPlayer) || owner == null
                || !dimension.equals(player.level().dimension()) || !canUse(serverPlayer, access)
                || ContractOwners.owner(serverPlayer).filter(owner::equals).isEmpty()) {
            return false;
        }
        // For a held board, the slot must still contain the very stack that was there at opening.
        return access.pos() != null || inventory.getItem(access.slot()) == originalBoard;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (!stillValid(player)) {
            serverPlayer.closeContainer();
            return false;
        }
        // Acting on a stale page could target the wrong contract, so the click is dropped and the
        // page reloaded instead.
        if (!catalogCurrent(serverPlayer)) {
            refreshPage(serverPlayer);
            return false;
        }
        if (button >= 0 && button < entries.size()) {
            data.set(0, button);
            // Selecting an entry clears the previous action's result.
            data.set(1, 0);
        } else if (button == PREVIOUS || button == NEXT) {
            int target = page + (button == PREVIOUS ? -1 : 1);
            if (target < 0 || target >= pageCount) return false;
            // Paging reopens the menu instead of changing this one, because page, pageCount and
            // entries are fixed per menu.
            open(serverPlayer, target, access);
            return true;
        } else {
            ContractDefinition selected = selectedDefinition();
            if (selected == null) return false;
            int result;
            if (button == ACCEPT) {
                result = ContractService.accept(serverPlayer, owner, selected);
            } else if (button == ABANDON) {
                result = ContractService.abandon(serverPlayer, owner, selected.id());
            } else if (button == CLAIM) {
                result = ContractService.claim(serverPlayer, owner, selected.id());
            } else {
                return false;
            }
            // Slot 1 carries ContractService's result code back to the client.
            data.set(1, result);
        }
        // Pushes the new selection, result and refreshed states to the client right away.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }
}
