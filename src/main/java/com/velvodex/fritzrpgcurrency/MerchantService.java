/*
 * Serves per-owner merchant lists and purchases on the server. Offer definitions come from
 * MerchantOfferLoader, which is added as a reload listener. catalog resolves them into item stacks
 * once per loader revision and caches the result per server in CATALOGS. Players earn gate
 * receipts in their contract owner's MerchantData account through capture, which runs every 20
 * ticks and on dimension change, and eligibility is judged from those stored receipts. snapshot
 * turns eligible definitions into View rows stamped with a revision UUID. purchase rebuilds that
 * snapshot, compares revisions, then hands the trade to CurrencyTransactions and counts limited
 * purchases.
 */
package com.velvodex.fritzrpgcurrency;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class MerchantService {
    public static final int MAX_BUY_OFFERS = 256;
    public static final int MAX_SELL_OFFERS = 20;
    public static final int MAX_OFFERS = MAX_BUY_OFFERS + MAX_SELL_OFFERS;
    /**
     * Result codes from purchase; CurrencyTransactions outcomes are compared against the same
     * numbers.
     */
    public static final int SUCCESS = 1, INSUFFICIENT = 2, FULL = 3, SOLD_OUT = 4, STALE = 5, OWNER_UNAVAILABLE = 6, INVALID = 7;
    /**
     * Stored in View.remaining in place of a count when stock has no limit.
     */
    public static final int UNLIMITED = -1;

    /**
     * Row shown on the client. The compact constructor copies result in and result() copies it
     * out, so no caller shares the stored stack.
     */
    public record View(String id, String title, String category, ItemStack result, int priceGroats, int remaining, boolean selling) {
        public View(String id, String title, String category, ItemStack result, int priceGroats, int remaining) {
            this(id, title, category, result, priceGroats, remaining, false);
        }

        public View { result = result.copy(); }

        @Override public ItemStack result() { return result.copy(); }

        public boolean unlimited() { return remaining == UNLIMITED; }
    }

    public record Snapshot(UUID revision, int ticksRemaining, List<View> offers) {}
    private record Resolved(MerchantOfferDefinition terms, ItemStack result) {}
    private record Catalog(UUID revision, Map<ResourceLocation, Resolved> entries) {}
    /**
     * Resolved catalog per server, tagged with the loader revision it was built from; the weak
     * keys and the removal in stopped let a stopped server's entry go.
     */
    private static final Map<MinecraftServer, Catalog> CATALOGS = new WeakHashMap<>();
    /**
     * Makes initialize add its listeners only once, however often it is called.
     */
    private static boolean initialized;

    private MerchantService() {}

    public static void initialize(IEventBus modBus) {
        if (initialized) return;
        initialized = true;
        modBus.addListener(MerchantPayloads::register);
        NeoForge.EVENT_BUS.addListener(MerchantService::reload);
        NeoForge.EVENT_BUS.addListener(MerchantService::tick);
        NeoForge.EVENT_BUS.addListener(MerchantService::dimensionChanged);
        NeoForge.EVENT_BUS.addListener(MerchantService::stopped);
    }

    private static void reload(AddReloadListenerEvent event) { event.addListener(new MerchantOfferLoader()); }

    private static void stopped(ServerStoppedEvent event) { CATALOGS.remove(event.getServer()); }

    /**
     * Merchant state lives in the overworld's data storage under one fixed name and is created on
     * first access.
     */
    static MerchantData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(MerchantData.FACTORY, "new_coins_merchant");
    }

    /**
     * data.tick runs on every tick, while gate capture for all online players runs only on ticks
     * divisible by 20, e.g. 20, 40 and 60.
     */
    private static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        MerchantData data = data(server);
        data.tick();
        if (server.getTickCount() % 20 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) capture(player);
        }
    }

    private static void dimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) capture(player);
    }

    /**
     * The cache is reused while its revision equals the loader's; a reload that changes that
     * revision makes the next call rebuild. An offer is kept only if its stack resolves against
     * this server's registries and passes boundedStack. Any RuntimeException skips just that offer
     * with a warning.
     */
    private static Map<ResourceLocation, Resolved> catalog(MinecraftServer server) {
        UUID revision = MerchantOfferLoader.revision();
        Catalog cache = CATALOGS.get(server);
        if (cache != null && cache.revision().equals(revision)) return cache.entries();
        Map<ResourceLocation, Resolved> resolved = new HashMap<>();
        MerchantOfferLoader.definitions().forEach((id, terms) -> {
            try {
                ItemStack stack = terms.resolve(server.registryAccess());
                if (!MerchantPayloads.boundedStack(stack, server.registryAccess())) {
                    throw new IllegalArgumentException("Result components exceed safe merchant wire limit");
                }
                resolved.put(id, new Resolved(terms, stack));
            } catch (RuntimeException exception) {
                LogUtils.getLogger().warn("Merchant offer {} skipped: item/mod/component unavailable: {}", id, exception.getMessage());
            }
        });
        Map<ResourceLocation, Resolved> immutable = Map.copyOf(resolved);
        CATALOGS.put(server, new Catalog(revision, immutable));
        return immutable;
    }

    /**
     * Name-based UUID of rotation, loader revision and owner joined by slashes. Equal inputs give
     * an equal UUID, and a change in any of the three gives a new one, which purchase reports as
     * STALE.
     */
    private static UUID revision(MerchantData data, String owner) {
        return UUID.nameUUIDFromBytes((data.rotation() + "/" + MerchantOfferLoader.revision() + "/" + owner).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Records receipts of the form key:id in the owner's account.gates, capped at 4096 entries.
     * The current dimension is recorded even when no gate names it. Using |= keeps every gate of
     * every definition evaluated after one succeeds, and setDirty runs only when a receipt was
     * added.
     */
    private static void capture(ServerPlayer player) {
        if (player.isFakePlayer() || player.isSpectator() || !player.isAlive() || player.getServer() == null) return;
        Optional<String> owner = ContractOwners.owner(player);
        if (owner.isEmpty()) return;
        MerchantData data = data(player.getServer());
        if (data.locked() || !data.hasCapacity(owner.get())) return;
        MerchantData.Account account = data.account(owner.get());
        String dimensionReceipt = "dimension:" + player.level().dimension().location();
        boolean changed = account.gates.size() < 4096 && account.gates.add(dimensionReceipt);
        for (MerchantOfferDefinition d : MerchantOfferLoader.definitions().values()) {
            for (JsonElement gate : d.gates()) changed |= captureGate(player, account, gate.getAsJsonObject());
        }
        if (changed) data.setDirty();
    }

    /**
     * Walks a gate tree: any or all recurses into every child, with any taking precedence when
     * both are present, and each satisfied leaf is recorded on its own, even under any. A leaf is
     * its first key and value, so {"dimension": id} yields receipt dimension:id. Nothing here
     * removes a receipt, so gateMet keeps seeing it after the player leaves that dimension.
     */
    private static boolean captureGate(ServerPlayer player, MerchantData.Account account, JsonObject gate) {
        for (String combine : List.of("any", "all")) {
            if (gate.has(combine)) {
                boolean changed = false;
                for (JsonElement child : gate.getAsJsonArray(combine)) changed |= captureGate(player, account, child.getAsJsonObject());
                return changed;
            }
        }
        String key = gate.keySet().iterator().next();
        String id = gate.get(key).getAsString();
        String receipt = key + ":" + id;
        if (account.gates.contains(receipt) || account.gates.size() >= 4096) return false;
        // Unknown leaf keys never complete.
        boolean complete = switch (key) {
            case "dimension" -> player.level().dimension().location().toString().equals(id);
            case "advancement" -> {
                AdvancementHolder holder = player.getServer().getAdvancements().get(ResourceLocation.parse(id));
                yield holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
            }
            case "item" -> {
                boolean found = false;
                // Stops at the first non-empty slot whose item registry id equals id.
                for (int slot = 0; slot < player.getInventory().getContainerSize() && !found; slot++) {
                    ItemStack item = player.getInventory().getItem(slot);
                    found = !item.isEmpty() && BuiltInRegistries.ITEM.getKey(item.getItem()).toString().equals(id);
                }
                yield found;
            }
            default -> false;
        };
        return complete && account.gates.add(receipt);
    }

    /**
     * Top-level gates must all hold; a definition with no gates is eligible.
     */
    static boolean eligible(MerchantData.Account account, MerchantOfferDefinition terms) {
        for (JsonElement gate : terms.gates()) if (!gateMet(account, gate.getAsJsonObject())) return false;
        return true;
    }

    /**
     * Judges only stored receipts, not the live player. An empty any array fails and an empty all
     * array passes.
     */
    private static boolean gateMet(MerchantData.Account account, JsonObject gate) {
        if (gate.has("any")) {
            for (JsonElement child : gate.getAsJsonArray("any")) {
                if (gateMet(account, child.getAsJsonObject())) {
                    return true;
                }
            }
            return false;
        }
        if (gate.has("all")) {
            for (JsonElement child : gate.getAsJsonArray("all")) {
                if (!gateMet(account, child.getAsJsonObject())) {
                    return false;
                }
            }
            return true;
        }
        String key = gate.keySet().iterator().next();
        return account.gates.contains(key + ":" + gate.get(key).getAsString());
    }

    /**
     * Buy rows only, sorted by id and cut to the first MAX_BUY_OFFERS, or none while the data is
     * locked or the owner lacks capacity.
     */
    static List<MerchantOfferDefinition> visible(MerchantData data, String owner, List<MerchantOfferDefinition> catalog) {
        if (data.locked() || !data.hasCapacity(owner)) return List.of();
        MerchantData.Account account = data.account(owner);
        return catalog.stream()
                .filter(d -> !d.selling() && eligible(account, d))
                .sorted(Comparator.comparing(MerchantOfferDefinition::id)).limit(MAX_BUY_OFFERS).toList();
    }

    /**
     * A failed precondition, including the player's current owner differing from expectedOwner,
     * yields an empty snapshot. capture runs before eligibility is judged, so receipts earned
     * since the last 20-tick sweep already count.
     */
    public static Snapshot snapshot(ServerPlayer player, String expectedOwner) {
        MerchantData data = data(player.getServer());
        if (data.locked() || expectedOwner == null || !data.hasCapacity(expectedOwner) || ContractOwners.owner(player).filter(expectedOwner::equals).isEmpty()) return new Snapshot(new UUID(0L, 0L), 0, List.of());
        capture(player);
        Map<ResourceLocation, Resolved> catalog = catalog(player.getServer());
        MerchantData.Account account = data.account(expectedOwner);
        List<View> views = new ArrayList<>();
        for (MerchantOfferDefinition terms : visible(data, expectedOwner, catalog.values().stream().map(Resolved::terms).toList())) {
            Resolved resolved = catalog.get(terms.id());
            // Remaining stock is maxPurchases minus purchases made, floored at 0: with
            // maxPurchases 5, two purchases show 3 and seven show 0.
            views.add(new View(terms.id().toString(), terms.title(), terms.category(), resolved.result(), terms.priceGroats(),
                    terms.unlimited() ? UNLIMITED : Math.max(0, terms.maxPurchases() - account.purchases(terms.id()))));
        }
        // Sell rows always show unlimited stock; at most MAX_SELL_OFFERS of them are listed.
        catalog.values().stream().filter(r -> r.terms().selling() && eligible(account, r.terms()))
                .sorted(Comparator.comparing(r -> r.terms().id())).limit(MAX_SELL_OFFERS)
                .forEach(r -> views.add(new View(r.terms().id().toString(), r.terms().title(), r.terms().category(), r.result(), r.terms().priceGroats(), UNLIMITED, true)));
        // Buy rows precede sell rows, giving at most 256 + 20 = 276 rows, the count that Sync
        // accepts.
        return new Snapshot(revision(data, expectedOwner), data.ticksRemaining(), List.copyOf(views));
    }

    /**
     * Checks thread, menu and owner, then rebuilds the snapshot. It returns STALE unless the
     * snapshot has the revision the client displayed and still lists displayedId, so a reload,
     * rotation or owner change since the last Sync refuses the trade.
     */
    public static int purchase(ServerPlayer player, String expectedOwner, UUID displayedRevision, String displayedId) {
        if (player.isFakePlayer() || player.isSpectator() || !player.isAlive() || player.getServer() == null || !player.getServer().isSameThread()) return INVALID;
        if (!(player.containerMenu instanceof CurrencyMenu menu) || menu.isPouch() || !menu.stillValid(player)) return INVALID;
        Optional<String> owner = ContractOwners.owner(player);
        if (owner.isEmpty() || data(player.getServer()).locked() || !data(player.getServer()).hasCapacity(owner.get())) return OWNER_UNAVAILABLE;
        if (!owner.get().equals(expectedOwner)) return STALE;
        Snapshot snapshot = snapshot(player, expectedOwner);
        if (!snapshot.revision().equals(displayedRevision) || snapshot.offers.stream().noneMatch(v -> v.id().equals(displayedId))) return STALE;
        MerchantData data = data(player.getServer());
        // displayedId matched a row of the snapshot just built from this same cached catalog.
        Resolved resolved = catalog(player.getServer()).get(ResourceLocation.parse(displayedId));
        return purchase(data, expectedOwner, resolved.terms(), resolved.result(), player.getInventory());
    }

    /**
     * Re-checks owner, eligibility and the purchase limit before any items move; e.g. maxPurchases
     * 3 with 3 recorded returns SOLD_OUT.
     */
    static int purchase(MerchantData data, String owner, MerchantOfferDefinition terms, ItemStack result, Inventory inventory) {
        if (data.locked() || !data.hasCapacity(owner)) return OWNER_UNAVAILABLE;
        MerchantData.Account account = data.account(owner);
        if (!eligible(account, terms)) return STALE;
        if (!terms.unlimited() && account.purchases(terms.id()) >= terms.maxPurchases()) return SOLD_OUT;
        int outcome = terms.selling() ? CurrencyTransactions.sell(inventory, result, terms.priceGroats())
                : CurrencyTransactions.purchase(inventory, terms.priceGroats(), result);
        // A SOLD_OUT from CurrencyTransactions becomes INVALID, so SOLD_OUT here means only the
        // owner's limit; other failures pass through.
        if (outcome != SUCCESS) return outcome == SOLD_OUT ? INVALID : outcome;
        // Only limited offers are counted; merge starts a missing count at 1.
        if (!terms.unlimited()) {
            account.purchased.merge(terms.id(), 1, Integer::sum);
            data.setDirty();
        }
        return SUCCESS;
    }
}
