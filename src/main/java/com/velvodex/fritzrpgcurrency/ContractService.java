/*
 * Tracks job contracts for each owner string that ContractOwners gives a player, and keeps all of
 * that state in one SavedData in the overworld. initialize adds three listeners: one adds
 * ContractLoader on each reload, one advances kill progress, and one opens the board from a held
 * item. view works out a contract's board state from the owner's ledger. accept, abandon and claim
 * first check that the player's current owner equals the owner they are given, then change the
 * ledger and mark the data dirty. Accepted contracts keep their own copy of the terms, apart from
 * the live catalog.
 */
package com.velvodex.fritzrpgcurrency;

import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-side contract logic: the catalog order, each owner's accepted contracts with their kept
 * terms, kill progress, claims, cooldowns and once-only completions.
 */
public final class ContractService {
    /**
     * Result codes of accept, abandon and claim; the board shows them as status.N.
     */
    public static final int ACCEPTED = 1, ABANDONED = 2, CLAIMED = 3, INVALID = 4, FULL = 5, OWNER_UNAVAILABLE = 6;

    /**
     * state is one of JobBoardMenu's state constants. progress is nonzero only for an accepted
     * contract, and remainingSeconds only for one that is cooling down.
     */
    public record View(int state, int progress, int remainingSeconds) {}

    /**
     * Static, so it stays set for the whole JVM, across server restarts in the same process.
     */
    private static boolean initialized;

    private ContractService() {}

    public static void initialize() {
        // Guards against registering every listener twice if called again.
        if (initialized) return;
        initialized = true;
        // The kill listener reads the saved data of whatever server the killer is on, so it needs
        // no per-server setup.
        NeoForge.EVENT_BUS.addListener(ContractService::reload);
        NeoForge.EVENT_BUS.addListener(ContractService::killed);
        NeoForge.EVENT_BUS.addListener(ContractService::useHeldBoard);
    }

    private static void reload(AddReloadListenerEvent event) { event.addListener(new ContractLoader()); }

    /**
     * Runs on both sides. Only the server opens the menu, but both sides cancel, so the item's
     * normal use never runs.
     */
    private static void useHeldBoard(PlayerInteractEvent.RightClickItem event) {
        if (!event.getItemStack().is(FritzRpgCurrencyMod.JOB_BOARD.get())) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // Slot 40 is the offhand, as JobBoardMenu.canUse expects.
            int slot = event.getHand() == InteractionHand.OFF_HAND ? 40 : player.getInventory().selected;
            JobBoardMenu.open(player, 0, new JobBoardMenu.Access(null, slot));
        }
        // SUCCESS is the result reported in place of the item's own use.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    private static void killed(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        ContractData data = data(player.getServer());
        // A player with no owner, or whose owner has never saved a ledger, adds nothing. No ledger
        // is created here.
        Ledger ledger = ContractOwners.owner(player).map(data.owners::get).orElse(null);
        if (ledger == null) return;
        EntityType<?> type = event.getEntity().getType();
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        boolean changed = false;
        for (Accepted contract : ledger.accepted.values()) {
            ContractDefinition terms = contract.terms;
            // When entityTag is true, entity names an entity type tag and the killed type must be
            // in it; otherwise entity must equal the type's registry ID exactly.
            boolean matches = terms.entityTag() ? type.is(TagKey.create(Registries.ENTITY_TYPE, terms.entity())) : terms.entity().equals(key);
            // Every matching accepted contract advances, so one kill can count toward several.
            // Progress stops at required: a contract needing 5 that is already at 5 stays at 5.
            if (matches && contract.progress < terms.required()) {
                contract.progress++;
                changed = true;
            }
        }
        // Only a real change marks the data dirty, so unrelated kills do not cause a rewrite.
        if (changed) data.setDirty();
    }

    static ContractData data(MinecraftServer server) {
        // Kept in overworld storage, so every dimension shares one state. It is created empty the
        // first time it is read.
        return server.overworld().getDataStorage().computeIfAbsent(ContractData.FACTORY, "new_coins_contracts");
    }

    private static long now(ServerPlayer player) {
        // Overworld game time, the same clock claim uses for cooldown end times.
        return player.getServer().overworld().getGameTime();
    }

    private static boolean owns(ServerPlayer player, String owner) {
        // False when the player has no owner, or when their current owner differs from the one the
        // caller passed.
        return ContractOwners.owner(player).filter(owner::equals).isPresent();
    }

    /**
     * Ordered by "order", then id. The player is not consulted: every owner sees the same catalog.
     */
    public static List<ContractDefinition> catalog(ServerPlayer player) {
        // Reads the live loader map, so it changes on reload. Contracts that are already accepted
        // keep their own terms no matter what is listed here.
        return ContractLoader.definitions().values().stream()
                .sorted(Comparator.comparingInt(ContractDefinition::order).thenComparing(ContractDefinition::id)).toList();
    }

    /**
     * Checks in order: accepted, then done, then cooldown, then the catalog. So an accepted
     * contract whose definition a reload removed still shows ACTIVE or READY.
     */
    public static View view(ServerPlayer player, ResourceLocation id) {
        String owner = ContractOwners.owner(player).orElse(null);
        if (owner == null) return new View(JobBoardMenu.UNAVAILABLE, 0, 0);
        // getOrDefault reads an empty ledger for a new owner without storing one.
        Ledger ledger = data(player.getServer()).owners.getOrDefault(owner, new Ledger());
        Accepted contract = ledger.accepted.get(id);
        if (contract != null) {
            return new View(contract.progress >= contract.terms.required() ? JobBoardMenu.READY : JobBoardMenu.ACTIVE, contract.progress, 0);
        }
        if (ledger.done.contains(id)) return new View(JobBoardMenu.DONE, 0, 0);
        // Rounded up to whole seconds, so one tick left still shows as 1.
        long left = ledger.cooldowns.getOrDefault(id, 0L) - now(player);
        // Example: 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 20 ticks gives exactly 1.
        if (left > 0) return new View(JobBoardMenu.COOLDOWN, 0, (int) ((left + 19) / 20));
        return new View(ContractLoader.definitions().containsKey(id) ? JobBoardMenu.AVAILABLE : JobBoardMenu.UNAVAILABLE, 0, 0);
    }

    /**
     * The definition is kept as it is now, so a later reload changes no accepted contract.
     */
    public static int accept(ServerPlayer player, String owner, ContractDefinition definition) {
        // The AVAILABLE check below uses the player's own owner, which owns has just made equal to
        // owner. It refuses contracts that are accepted, done, cooling down or unknown.
        if (!owns(player, owner)) return OWNER_UNAVAILABLE;
        if (view(player, definition.id()).state() != JobBoardMenu.AVAILABLE) return INVALID;
        ContractData data = data(player.getServer());
        Ledger ledger = data.ledger(owner);
        // A contract can only be AVAILABLE here if its cooldown has passed, so this just drops the
        // expired end time from the save.
        ledger.cooldowns.remove(definition.id());
        // Read back from its JSON as a restart would, so the kept terms are exactly what is saved.
        ledger.accepted.put(definition.id(), new Accepted(ContractDefinition.parse(definition.id(), definition.json(), false)));
        data.setDirty();
        return ACCEPTED;
    }

    public static int abandon(ServerPlayer player, String owner, ResourceLocation id) {
        if (!owns(player, owner)) return OWNER_UNAVAILABLE;
        ContractData data = data(player.getServer());
        Ledger ledger = data.owners.get(owner);
        // INVALID covers both a missing ledger and a contract that is not accepted. Abandoning
        // sets neither a cooldown nor done, so the contract shows AVAILABLE again at once while
        // its definition exists.
        if (ledger == null || ledger.accepted.remove(id) == null) return INVALID;
        data.setDirty();
        return ABANDONED;
    }

    /**
     * Pays the kept terms' reward and xp. FULL leaves inventory and contract unchanged.
     */
    public static int claim(ServerPlayer player, String owner, ResourceLocation id) {
        if (!owns(player, owner)) return OWNER_UNAVAILABLE;
        ContractData data = data(player.getServer());
        Ledger ledger = data.owners.get(owner);
        Accepted contract = ledger == null ? null : ledger.accepted.get(id);
        // Unfinished progress gives INVALID, not FULL.
        if (contract == null || contract.progress < contract.terms.required()) return INVALID;
        // Crediting comes first. If the reward does not fit, the contract is still accepted and
        // ready, and can be claimed later.
        if (CurrencyTransactions.creditReward(player.getInventory(), contract.terms.reward()) != CurrencyTransactions.SUCCESS) return FULL;
        player.giveExperiencePoints(contract.terms.xp());
        ledger.accepted.remove(id);
        // Cooldowns run on overworld game time, 20 ticks a second.
        if (contract.terms.repeatable()) ledger.cooldowns.put(id, now(player) + contract.terms.cooldownSeconds() * 20L);
        else ledger.done.add(id);
        data.setDirty();
        return CLAIMED;
    }

    /**
     * terms are fixed when the contract is accepted. killed keeps progress between 0 and
     * terms.required().
     */
    private static final class Accepted {
        final ContractDefinition terms;
        int progress;

        Accepted(ContractDefinition terms) { this.terms = terms; }
    }

    /**
     * Through accept and claim, each contract ID sits in at most one of the three collections at a
     * time.
     */
    private static final class Ledger {
        final Map<ResourceLocation, Accepted> accepted = new HashMap<>();
        /** Game time at which each cooldown ends. */
        final Map<ResourceLocation, Long> cooldowns = new HashMap<>();
        /**
         * IDs of claimed contracts that cannot be repeated. Nothing shown here ever removes them.
         */
        final Set<ResourceLocation> done = new HashSet<>();
    }

    /**
     * Every owner's contract state, keyed by owner. Accepted terms are saved as their JSON text
     * and read back with ContractDefinition.parse without registry checks.
     */
    static final class ContractData extends SavedData {
        /**
         * New data starts empty when no file exists, load reads an existing one, and null means no
         * data fixing.
         */
        static final Factory<ContractData> FACTORY = new Factory<>(ContractData::new, ContractData::load, null);
        private final Map<String, Ledger> owners = new HashMap<>();

        /**
         * Creates and stores an empty ledger. The read paths use get or getOrDefault, so looking
         * up an owner adds no entry.
         */
        private Ledger ledger(String owner) { return owners.computeIfAbsent(owner, key -> new Ledger()); }

        /**
         * Missing keys read as empty compounds or 0 through the NBT getters, so an owner without
         * cooldowns or done entries loads with those left empty.
         */
        private static ContractData load(CompoundTag tag, HolderLookup.Provider registries) {
            ContractData data = new ContractData();
            CompoundTag owners = tag.getCompound("owners");
            for (String owner : owners.getAllKeys()) {
                CompoundTag saved = owners.getCompound(owner);
                Ledger ledger = data.ledger(owner);
                CompoundTag accepted = saved.getCompound("accepted");
                for (String id : accepted.getAllKeys()) {
                    ResourceLocation key = ResourceLocation.parse(id);
                    CompoundTag entry = accepted.getCompound(id);
                    // The saved JSON text goes through the same parse call accept uses, so the
                    // terms read back match the ones saved.
                    Accepted contract = new Accepted(ContractDefinition.parse(key, JsonParser.parseString(entry.getString("terms")), false));
                    contract.progress = entry.getInt("progress");
                    ledger.accepted.put(key, contract);
                }
                CompoundTag cooldowns = saved.getCompound("cooldowns");
                for (String id : cooldowns.getAllKeys()) ledger.cooldowns.put(ResourceLocation.parse(id), cooldowns.getLong(id));
                // A list stored under "done" with non-string elements reads back as empty.
                ListTag done = saved.getList("done", Tag.TAG_STRING);
                for (int i = 0; i < done.size(); i++) ledger.done.add(ResourceLocation.parse(done.getString(i)));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            CompoundTag owners = new CompoundTag();
            this.owners.forEach((owner, ledger) -> {
                CompoundTag accepted = new CompoundTag();
                ledger.accepted.forEach((id, contract) -> {
                    CompoundTag entry = new CompoundTag();
                    // The full terms JSON is saved rather than just the ID, so a reload that
                    // changes or removes the definition leaves accepted contracts as they were.
                    entry.putString("terms", contract.terms.json().toString());
                    entry.putInt("progress", contract.progress);
                    accepted.put(id.toString(), entry);
                });
                CompoundTag cooldowns = new CompoundTag();
                ledger.cooldowns.forEach((id, end) -> cooldowns.putLong(id.toString(), end));
                ListTag done = new ListTag();
                ledger.done.forEach(id -> done.add(StringTag.valueOf(id.toString())));
                CompoundTag saved = new CompoundTag();
                saved.put("accepted", accepted);
                saved.put("cooldowns", cooldowns);
                saved.put("done", done);
                owners.put(owner, saved);
            });
            tag.put("owners", owners);
            return tag;
        }
    }
}
