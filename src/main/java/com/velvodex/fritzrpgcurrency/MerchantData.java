/*
 * Holds the merchant state for the world: each owner's passed gate strings and per-offer purchase
 * counts, plus a rotation number and its countdown. tick counts down and starts a new rotation
 * when the countdown runs out, clearing all purchase counts. load checks every value's type and
 * range. Any failure gives a fresh, locked instance, which tick never changes and never marks
 * dirty.
 */
package com.velvodex.fritzrpgcurrency;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Merchant state in the overworld: gate receipts and purchase counts per owner, and the stock
 * rotation timer. A tag that cannot be read loads as locked data, which is never changed, so the
 * saved file is never written over.
 */
public final class MerchantData extends SavedData {
    public static final SavedData.Factory<MerchantData> FACTORY = new SavedData.Factory<>(MerchantData::new, MerchantData::load, null);
    /**
     * Two hours at 20 ticks per second, the most MerchantPayloads.Sync accepts.
     */
    private static final int ROTATION_TICKS = 144_000;
    /**
     * Also checked on load: a save with more accounts than this loads as locked.
     */
    private static final int MAX_ACCOUNTS = 4096;
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Number of rotations started since the data was created; it begins at 0.
     */
    private int rotation;
    /**
     * Between 1 and ROTATION_TICKS whenever it is saved or loaded.
     */
    private int ticksRemaining = ROTATION_TICKS;
    private boolean locked;

    /**
     * purchased counts each offer ID bought during the current rotation. load accepts counts from
     * 1 to 64.
     */
    public static final class Account {
        public final Set<String> gates = new HashSet<>();
        public final Map<ResourceLocation, Integer> purchased = new HashMap<>();

        public int purchases(ResourceLocation id) {
            // Zero for an offer never bought in this rotation.
            return purchased.getOrDefault(id, 0);
        }
    }

    public boolean locked() {
        return locked;
    }

    public int rotation() {
        return rotation;
    }

    public int ticksRemaining() {
        return ticksRemaining;
    }

    /**
     * False for a new owner once MAX_ACCOUNTS accounts exist.
     */
    public boolean hasCapacity(String owner) {
        // Example: with 4096 accounts, an existing owner gives true and a new one gives false.
        return accounts.containsKey(owner) || accounts.size() < MAX_ACCOUNTS;
    }

    /**
     * Does not check MAX_ACCOUNTS itself; hasCapacity is the separate test for that.
     */
    public Account account(String owner) {
        Account account = accounts.get(owner);
        if (account == null) {
            accounts.put(owner, account = new Account());
            // A new account must reach the save even if nothing else changes.
            setDirty();
        }
        return account;
    }

    /**
     * At zero a new rotation begins and every account's purchases clear.
     */
    public void tick() {
        // Locked data neither counts down nor becomes dirty, so the unreadable file stays as it
        // was.
        if (locked) {
            return;
        }
        // Example: at 1 the decrement reaches 0, so rotation goes up by one and the countdown
        // restarts at 144000. A rotation therefore lasts 144000 calls.
        if (--ticksRemaining <= 0) {
            rotation++;
            ticksRemaining = ROTATION_TICKS;
            accounts.values().forEach(account -> account.purchased.clear());
        }
        // Dirty on every tick, so each save includes the current countdown.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("ticks", ticksRemaining);
        tag.putInt("rotation", rotation);
        CompoundTag saved = new CompoundTag();
        accounts.forEach((owner, account) -> {
            CompoundTag entry = new CompoundTag();
            // Written only when nonempty; see load.
            if (!account.gates.isEmpty()) {
                ListTag gates = new ListTag();
                account.gates.forEach(gate -> gates.add(StringTag.valueOf(gate)));
                entry.put("gates", gates);
            }
            CompoundTag purchased = new CompoundTag();
            account.purchased.forEach((id, count) -> purchased.putInt(id.toString(), count));
            // Always written, even when empty, because load requires this compound.
            entry.put("purchased", purchased);
            saved.put(owner, entry);
        });
        tag.put("accounts", saved);
        return tag;
    }

    public static MerchantData load(CompoundTag tag, HolderLookup.Provider registries) {
        MerchantData data = new MerchantData();
        try {
            // Must be a TAG_INT from 1 to 144000; a saved 0 or a long tag fails.
            data.ticksRemaining = integer(tag, "ticks", 1, ROTATION_TICKS);
            data.rotation = integer(tag, "rotation", 0, Integer.MAX_VALUE);
            CompoundTag saved = compound(tag, "accounts");
            // Checked before any account is read, so an oversized save fails at once.
            if (saved.getAllKeys().size() > MAX_ACCOUNTS) {
                throw new IllegalArgumentException("More than " + MAX_ACCOUNTS + " accounts");
            }
            for (String owner : saved.getAllKeys()) {
                CompoundTag entry = compound(saved, owner);
                Account account = new Account();
                if (entry.contains("gates")) {
                    // getList reads a list of other elements as empty, and an empty list is never
                    // written, so an empty one here had the wrong type.
                    ListTag gates = entry.getList("gates", Tag.TAG_STRING);
                    // The 4096 limit caps how many gates one account may load with.
                    if (gates.size() == 0 || gates.size() > 4096) {
                        throw new IllegalArgumentException("Unreadable gates of " + owner);
                    }
                    for (int i = 0; i < gates.size(); i++) {
                        account.gates.add(gates.getString(i));
                    }
                }
                CompoundTag purchased = compound(entry, "purchased");
                for (String id : purchased.getAllKeys()) {
                    // location throws on an ID it cannot parse. A count of 0 or above 64 fails the
                    // whole load.
                    account.purchased.put(ContractDefinition.location(id), integer(purchased, id, 1, 64));
                }
                data.accounts.put(owner, account);
            }
        } catch (RuntimeException ex) {
            LogUtils.getLogger().error("Merchant data unreadable; shops locked and the data left unchanged: {}", ex.getMessage());
            // The fresh instance has rotation 0, a full countdown and no accounts, so nothing
            // partial survives.
            data = new MerchantData();
            data.locked = true;
        }
        return data;
    }

    private static int integer(CompoundTag tag, String key, int low, int high) {
        // TAG_INT means the exact type: a short or long under the same key fails.
        if (!tag.contains(key, Tag.TAG_INT) || tag.getInt(key) < low || tag.getInt(key) > high) {
            throw new IllegalArgumentException("Bad value " + key);
        }
        return tag.getInt(key);
    }

    private static CompoundTag compound(CompoundTag tag, String key) {
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            throw new IllegalArgumentException("Bad value " + key);
        }
        return tag.getCompound(key);
    }
}
