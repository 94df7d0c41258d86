/*
 * Runs one container menu in two modes, chosen by the pouch slot. A non-negative slot opens a
 * pouch view with no item slots. A negative slot opens a merchant view that shows the player's
 * main inventory and hotbar. On the server, button clicks run CurrencyTransactions operations and
 * write the resulting status and coin counts into synced data slots, while broadcastChanges
 * rechecks validity and refreshes the merchant catalogue from MerchantService at most every 20
 * ticks. The client takes offers in through acceptShopSnapshot and buys by sending back the
 * revision it was shown, which the server compares before calling MerchantService.purchase.
 */
package com.velvodex.fritzrpgcurrency;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CurrencyMenu extends AbstractContainerMenu {
    public static final int INVENTORY_X = 108;
    public static final int INVENTORY_Y = 148;
    public static final int HOTBAR_Y = 208;
    private final Inventory inventory;
    private final int pouchSlot;
    /**
     * Captured when the menu opens; stillValid compares the live slot against this exact object,
     * so the menu closes as soon as that slot holds a different stack object.
     */
    private final ItemStack originalPouch;
    private final CurrencyMerchant merchant;
    /**
     * Fixed at open on the server in merchant mode; when it is non-null, stillValid fails once the
     * player's current contract owner no longer equals it.
     */
    private final String shopOwner;
    private List<MerchantService.View> shopOffers = List.of();
    /**
     * Random for each menu, so a revision computed in one open session never matches one from
     * another.
     */
    private final UUID shopSession = UUID.randomUUID();
    private UUID shopCatalogRevision = new UUID(0, 0);
    private UUID shopRevision = new UUID(0, 0);
    /**
     * Integer.MIN_VALUE means "never" for both the last shop sync and the last purchase tick.
     */
    private int shopTicksRemaining, shopSyncTick, lastShopSync = Integer.MIN_VALUE, lastPurchaseTick = Integer.MIN_VALUE;
    /**
     * Nine ints: slots 0-7 hold the tier counts as low/high 16-bit pairs, and slot 8 holds the
     * last status code.
     */
    private final SimpleContainerData data = new SimpleContainerData(9);

    public CurrencyMenu(int id, Inventory inventory, int pouchSlot, CurrencyMerchant merchant) {
        super(FritzRpgCurrencyMod.CURRENCY_MENU.get(), id);
        this.inventory = inventory;
        this.pouchSlot = pouchSlot;
        this.merchant = merchant;
        // Resolved only for a server player in merchant mode, so it is always null on the client
        // and in pouch mode.
        this.shopOwner = inventory.player instanceof ServerPlayer player && pouchSlot < 0 ? ContractOwners.owner(player).orElse(null) : null;
        // An out-of-range non-negative slot still selects pouch mode but stores EMPTY, and
        // stillValid then rejects the menu.
        this.originalPouch = pouchSlot >= 0 && pouchSlot < inventory.getContainerSize() ? inventory.getItem(pouchSlot) : ItemStack.EMPTY;
        if (!isPouch()) {
            // Menu slots 0-26 map to inventory slots 9-35 (the main rows) and menu slots 27-35 map
            // to hotbar slots 0-8; quickMoveStack relies on this order.
            for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++)
                addSlot(new Slot(inventory, x + y * 9 + 9, INVENTORY_X + x * 18, INVENTORY_Y + y * 18));
            for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x, INVENTORY_X + x * 18, HOTBAR_Y));
        }
        addDataSlots(data);
        updateCounts();
    }

    public static CurrencyMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Reads the pouch slot first and then the entity id, so the sending side has to write them
        // in that order; an unknown or non-merchant entity yields a null merchant.
        int pouchSlot = buffer.readInt(), entityId = buffer.readInt();
        return new CurrencyMenu(id, inventory, pouchSlot,
                inventory.player.level().getEntity(entityId) instanceof CurrencyMerchant merchant ? merchant : null);
    }

    public boolean isPouch() { return pouchSlot >= 0; }

    public boolean usesMerchant(CurrencyMerchant other) { return !isPouch() && merchant == other; }

    /**
     * Rebuilds a count from its two halves. For example, 70000 is stored as low 4464 and high 1,
     * giving 4464 | (1 << 16) = 70000.
     */
    public int count(int tier) { return (data.get(tier * 2) & 0xFFFF) | ((data.get(tier * 2 + 1) & 0xFFFF) << 16); }

    public int status() { return data.get(8); }

    public List<MerchantService.View> shopOffers() { return shopOffers; }

    public UUID shopRevision() { return shopRevision; }

    public int shopTicksRemaining() {
        // On the client, the countdown is estimated locally from the last snapshot. For example,
        // 100 ticks synced at tick 500 reads as 70 at tick 530, and never goes below 0.
        return Math.max(0, shopTicksRemaining - (inventory.player.level().isClientSide
                ? Math.max(0, inventory.player.tickCount - shopSyncTick) : 0));
    }

    public void purchaseShopOffer(int index) {
        if (inventory.player.level().isClientSide && !isPouch() && index >= 0 && index < shopOffers.size())
            PacketDistributor.sendToServer(new MerchantPayloads.Buy(containerId, shopRevision, index));
    }

    public boolean purchaseShopOffer(ServerPlayer player, int index, UUID revision) {
        if (isPouch() || player.containerMenu != this || !stillValid(player)
                || player.isSpectator() || player.isFakePlayer()) return false;
        // Allows at most one purchase attempt per player tick; a second request in the same tick
        // is refused without touching the status.
        if (lastPurchaseTick == player.tickCount) return false;
        lastPurchaseTick = player.tickCount;
        // A missing owner gives OWNER_UNAVAILABLE. A revision mismatch or out-of-range index gives
        // STALE, so the client can only buy offers from the exact list it was shown.
        int result = shopOwner == null ? MerchantService.OWNER_UNAVAILABLE
                : shopRevision.equals(revision) && index >= 0 && index < shopOffers.size()
                ? MerchantService.purchase(player, shopOwner, shopCatalogRevision, shopOffers.get(index).id())
                : MerchantService.STALE;
        data.set(8, result);
        updateShop(player);
        updateCounts();
        // Calls the inherited broadcast directly, because the shop and the counts were refreshed
        // just above.
        super.broadcastChanges();
        return result == MerchantService.SUCCESS;
    }

    void acceptShopSnapshot(UUID revision, int ticks, List<MerchantService.View> offers) {
        if (inventory.player.level().isClientSide && !isPouch()) {
            this.shopRevision = revision;
            this.shopTicksRemaining = ticks;
            this.shopOffers = List.copyOf(offers);
            // Stores the local tick of this snapshot so shopTicksRemaining can subtract the time
            // elapsed since then.
            this.shopSyncTick = inventory.player.tickCount;
        }
    }

    private void updateShop(ServerPlayer player) {
        MerchantService.Snapshot snapshot = MerchantService.snapshot(player, shopOwner);
        this.shopCatalogRevision = snapshot.revision();
        String displayed = snapshot.offers().stream().map(offer -> offer.id() + ":" + offer.selling())
                .collect(Collectors.joining("/"));
        // Revision binds this menu session to the exact offers shown to the client
        this.shopRevision = UUID.nameUUIDFromBytes((shopSession + "/" + shopCatalogRevision + "/" + displayed)
                .getBytes(StandardCharsets.UTF_8));
        this.shopTicksRemaining = snapshot.ticksRemaining();
        this.shopOffers = snapshot.offers();
        this.lastShopSync = player.tickCount;
        PacketDistributor.sendToPlayer(player, new MerchantPayloads.Sync(
                containerId, shopRevision, shopTicksRemaining, shopOffers));
    }

    private void updateCounts() {
        if (inventory.player.level().isClientSide) return;
        // Pouch mode reads the stack captured at open, which commit keeps as the same object while
        // it updates its contents.
        int[] amounts = isPouch() ? CurrencyTransactions.amounts(originalPouch).array()
                : CurrencyTransactions.totals(inventory);
        // Each count is split into two 16-bit data slots
        for (int tier = 0; tier < CoinMath.TIERS; tier++) {
            data.set(tier * 2, amounts[tier] & 0xFFFF);
            // The unsigned shift puts the upper 16 bits into the second slot; count() recombines
            // the two halves.
            data.set(tier * 2 + 1, amounts[tier] >>> 16);
        }
    }

    @Override public void broadcastChanges() {
        if (inventory.player instanceof ServerPlayer player && player.containerMenu == this) {
            if (!stillValid(player)) {
                player.closeContainer();
                return;
            }
            // The explicit MIN_VALUE check is needed because tickCount - Integer.MIN_VALUE
            // overflows to a negative number, which would skip the first sync.
            if (!isPouch() && (lastShopSync == Integer.MIN_VALUE || player.tickCount - lastShopSync >= 20))
                updateShop(player);
        }
        updateCounts();
        super.broadcastChanges();
    }

    @Override public boolean stillValid(Player player) {
        if (player != inventory.player) return false;
        if (player.level().isClientSide) return true;
        if (!player.isAlive() || player.isSpectator() || player instanceof ServerPlayer serverPlayer && serverPlayer.isFakePlayer())
            return false;
        // The pouch must still be the identical stack object in its slot and still pass
        // CurrencyTransactions.pouch.
        if (isPouch()) return pouchSlot < inventory.getContainerSize()
                && inventory.getItem(pouchSlot) == originalPouch
                && CurrencyTransactions.pouch(originalPouch);
        // The merchant must be alive, in the same level and within 8 blocks (squared distance 64).
        return merchant != null && merchant.isAlive() && merchant.level() == player.level()
                && player.distanceToSqr(merchant) <= 64
                && (shopOwner == null || player instanceof ServerPlayer serverPlayer
                && ContractOwners.owner(serverPlayer).filter(shopOwner::equals).isPresent());
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide || !stillValid(player) || player.isSpectator()) return false;
        // In merchant mode, button 106 only resets the status slot to 0.
        if (!isPouch() && id == 106) {
            data.set(8, 0);
            broadcastChanges();
            return true;
        }
        // Pouch: 0 deposits, 1-12 withdraw (tier, amount); merchant: 100-105 exchange between adjacent tiers
        int status;
        if (isPouch() && id == 0) status = CurrencyTransactions.deposit(inventory, pouchSlot);
        else if (isPouch() && id >= 1 && id <= 12) {
            int index = id - 1;
            // For example, id 8 gives index 7, which is tier 2 (7 / 3) and amount 10 ({1, 10,
            // 64}[7 % 3]).
            status = CurrencyTransactions.withdraw(inventory, pouchSlot, index / 3, new int[]{1, 10, 64}[index % 3]);
        } else if (!isPouch() && id >= 100 && id < 106) {
            // An even id converts tier from up to from + 1, and an odd id converts from + 1 down
            // to from. For example, id 100 exchanges tier 0 to 1, and id 103 exchanges tier 2 to
            // 1.
            int from = (id - 100) / 2;
            status = CurrencyTransactions.exchange(inventory, id % 2 == 0 ? from : from + 1,
                    id % 2 == 0 ? from + 1 : from);
        } else return false;
        data.set(8, status);
        broadcastChanges();
        return true;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (isPouch() || !stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        // Items in the main rows (menu 0-26) move to the hotbar (27-35), and hotbar items move to
        // the main rows; returns EMPTY if nothing moved.
        if (!(index < 27 ? moveItemStackTo(stack, 27, 36, false) : moveItemStackTo(stack, 0, 27, false)))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }
}
