/*
 * Implements the coin operations behind the currency menu and merchant trades. item maps tiers 0-3
 * to coin items, and a pouch is a single coin-pouch item whose POUCH_CONTENTS component holds
 * per-tier counts capped at CoinMath.POUCH_LIMIT. Each mutating operation copies the inventory
 * with snapshot, edits only the copies, and calls commit just before returning SUCCESS, so any
 * earlier INSUFFICIENT, FULL or INVALID return leaves the real inventory unchanged. Rewards,
 * change, sale proceeds and exchange credits fill pouches first and then fall back to loose coins
 * through creditLoose, while exchange and purchase debits take loose coins before pouched ones.
 */
package com.velvodex.fritzrpgcurrency;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CurrencyTransactions {
    /**
     * Status codes that CurrencyMenu writes into its status data slot.
     */
    public static final int SUCCESS = 1;
    public static final int INSUFFICIENT = 2;
    public static final int FULL = 3;
    public static final int INVALID = 4;

    private CurrencyTransactions() {}

    /**
     * Throws for any tier outside 0-3, so callers must stay inside that range.
     */
    public static Item item(int tier) {
        return switch (tier) {
            case 0 -> FritzRpgCurrencyMod.BRONZE_COIN.get();
            case 1 -> FritzRpgCurrencyMod.SILVER_COIN.get();
            case 2 -> FritzRpgCurrencyMod.GOLD_COIN.get();
            case 3 -> FritzRpgCurrencyMod.PLATINUM_COIN.get();
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Returns -1 for anything that is not a coin, including empty stacks and pouches.
     */
    public static int tier(ItemStack stack) {
        for (int tier = 0; tier < CoinMath.TIERS; tier++) if (stack.is(item(tier))) return tier;
        return -1;
    }

    public static boolean pouch(ItemStack stack) {
        // Requires a count of exactly 1, so a stack of several pouches is treated as neither a
        // pouch nor a coin.
        return stack.is(FritzRpgCurrencyMod.COIN_POUCH.get()) && stack.getCount() == 1;
    }

    public static CoinAmounts amounts(ItemStack stack) {
        // A pouch without the component reads as CoinAmounts.EMPTY.
        return stack.getOrDefault(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), CoinAmounts.EMPTY);
    }

    // Main inventory and offhand; armour slots are excluded
    private static boolean usable(int slot) { return slot < 36 || slot == 40; }

    private static ItemStack[] snapshot(Inventory inventory) {
        ItemStack[] stacks = new ItemStack[inventory.getContainerSize()];
        // Each stack is copied, so edits to the array do not reach the live inventory until
        // commit.
        for (int i = 0; i < stacks.length; i++) stacks[i] = inventory.getItem(i).copy();
        return stacks;
    }

    private static void commit(Inventory inventory, ItemStack[] stacks) {
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = inventory.getItem(i);
            // Pouches are updated in place so open pouch menus keep their stack identity
            if (pouch(stack) && pouch(stacks[i]))
                stack.set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), amounts(stacks[i]));
            else if (!ItemStack.matches(stack, stacks[i])) inventory.setItem(i, stacks[i]);
        }
        inventory.setChanged();
    }

    public static int[] totals(Inventory inventory) {
        int[] totals = new int[CoinMath.TIERS];
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!usable(slot)) continue;
            ItemStack stack = inventory.getItem(slot);
            int tier = tier(stack);
            // A pouch contributes its stored counts in addition to the loose coins in usable
            // slots.
            if (tier >= 0) totals[tier] += stack.getCount();
            else if (pouch(stack))
                for (int coin = 0; coin < CoinMath.TIERS; coin++) totals[coin] += amounts(stack).get(coin);
        }
        return totals;
    }

    public static int deposit(Inventory inventory, int pouchSlot) {
        ItemStack[] stacks = snapshot(inventory);
        // The usable check runs before any other work, so a pouch in an armour slot or out of
        // range is rejected as INSUFFICIENT.
        if (!usable(pouchSlot) || !pouch(stacks[pouchSlot])) return INSUFFICIENT;
        CoinAmounts amounts = amounts(stacks[pouchSlot]);
        boolean moved = false;
        for (int slot = 0; slot < stacks.length; slot++) {
            if (!usable(slot)) continue;
            int tier = tier(stacks[slot]);
            if (tier < 0) continue;
            // Each tier is capped by the room left in the pouch. For example, with room for 5
            // bronze, a stack of 12 gives up 5 and keeps 7.
            int amount = Math.min(stacks[slot].getCount(), CoinMath.POUCH_LIMIT - amounts.get(tier));
            if (amount > 0) {
                stacks[slot].shrink(amount);
                amounts = amounts.with(tier, amounts.get(tier) + amount);
                moved = true;
            }
        }
        // Returned both when the pouch has no room and when there are no loose coins to move.
        if (!moved) return FULL;
        stacks[pouchSlot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), amounts);
        commit(inventory, stacks);
        return SUCCESS;
    }

    public static int withdraw(Inventory inventory, int pouchSlot, int tier, int count) {
        ItemStack[] stacks = snapshot(inventory);
        CoinAmounts amounts = amounts(stacks[pouchSlot]);
        if (!pouch(stacks[pouchSlot]) || amounts.get(tier) < count) return INSUFFICIENT;
        stacks[pouchSlot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(),
                amounts.with(tier, amounts.get(tier) - count));
        // If the coins cannot fit as loose stacks, the reduced pouch is discarded along with the
        // rest of the snapshot.
        if (!creditLoose(stacks, tier, count)) return FULL;
        commit(inventory, stacks);
        return SUCCESS;
    }

    public static int exchange(Inventory inventory, int source, int target) {
        // Only adjacent tiers can be exchanged; any other pair returns INSUFFICIENT rather than
        // INVALID.
        if (source < 0 || target < 0 || source >= CoinMath.TIERS || target >= CoinMath.TIERS || Math.abs(source - target) != 1)
            return INSUFFICIENT;
        // Going up costs 10 coins for 1, and going down costs 1 coin for 10. For example,
        // exchanging tier 2 to tier 1 debits 1 tier-2 coin and credits 10 tier-1 coins.
        int debit = source < target ? 10 : 1, credit = source < target ? 1 : 10;
        ItemStack[] stacks = snapshot(inventory);
        int remaining = debit;
        for (int slot = 0; slot < stacks.length && remaining > 0; slot++)
            if (usable(slot) && tier(stacks[slot]) == source) {
                int moved = Math.min(remaining, stacks[slot].getCount());
                stacks[slot].shrink(moved);
                remaining -= moved;
            }
        for (int slot = 0; slot < stacks.length && remaining > 0; slot++)
            if (usable(slot) && pouch(stacks[slot])) {
                CoinAmounts amounts = amounts(stacks[slot]);
                int moved = Math.min(remaining, amounts.get(source));
                stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(),
                        amounts.with(source, amounts.get(source) - moved));
                remaining -= moved;
            }
        // A shortfall discards the partial debits already made on the copies.
        if (remaining != 0) return INSUFFICIENT;
        for (int slot = 0; slot < stacks.length && credit > 0; slot++) {
            if (!usable(slot) || !pouch(stacks[slot])) continue;
            CoinAmounts amounts = amounts(stacks[slot]);
            // A full pouch adds 0, so the loop moves on to the next pouch.
            int added = Math.min(credit, CoinMath.POUCH_LIMIT - amounts.get(target));
            stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(),
                    amounts.with(target, amounts.get(target) + added));
            credit -= added;
        }
        if (credit > 0 && !creditLoose(stacks, target, credit)) return FULL;
        commit(inventory, stacks);
        return SUCCESS;
    }

    public static int creditReward(Inventory inventory, CoinAmounts reward) {
        ItemStack[] stacks = snapshot(inventory);
        for (int tier = 0; tier < CoinMath.TIERS; tier++) {
            int remaining = reward.get(tier);
            for (int slot = 0; slot < stacks.length && remaining > 0; slot++) {
                if (!usable(slot) || !pouch(stacks[slot])) continue;
                CoinAmounts amounts = amounts(stacks[slot]);
                int added = Math.min(remaining, CoinMath.POUCH_LIMIT - amounts.get(tier));
                stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(),
                        amounts.with(tier, amounts.get(tier) + added));
                remaining -= added;
            }
            // FULL on any tier abandons the whole reward, including tiers already placed in the
            // copies.
            if (remaining > 0 && !creditLoose(stacks, tier, remaining)) {
                return FULL;
            }
        }
        commit(inventory, stacks);
        return SUCCESS;
    }

    public static int purchase(Inventory inventory, int price, ItemStack result) {
        // Accepts prices from 1 to 1,000,000 and a result of at most 64 items that also fits in
        // one stack.
        if (price < 1 || price > 1_000_000 || result == null || result.isEmpty()
                || result.getCount() > 64 || result.getCount() > result.getMaxStackSize()) return INVALID;
        ItemStack[] stacks = snapshot(inventory);
        long remaining = price;
        // Pay from the lowest tier upwards, rounding up; any overpayment becomes change
        for (int tier = 0; tier < CoinMath.TIERS && remaining > 0; tier++) {
            // Rounds up to whole coins. For example, with a tier worth 10 and 25 still owed,
            // required is 3, and paying all 3 drives remaining to -5, which becomes change.
            long required = (remaining + CoinMath.value(tier) - 1) / CoinMath.value(tier);
            for (int slot = 0; slot < stacks.length && required > 0; slot++) {
                if (!usable(slot) || tier(stacks[slot]) != tier) continue;
                int taken = (int) Math.min(required, stacks[slot].getCount());
                stacks[slot].shrink(taken);
                required -= taken;
                // Multiplies as a long, so taken times the tier value cannot overflow before it is
                // subtracted.
                remaining -= (long) taken * CoinMath.value(tier);
            }
            for (int slot = 0; slot < stacks.length && required > 0; slot++) {
                if (!usable(slot) || !pouch(stacks[slot])) continue;
                CoinAmounts amounts = amounts(stacks[slot]);
                int taken = (int) Math.min(required, amounts.get(tier));
                stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), amounts.with(tier, amounts.get(tier) - taken));
                required -= taken;
                remaining -= (long) taken * CoinMath.value(tier);
            }
        }
        if (remaining > 0) return INSUFFICIENT;
        // The bought item is placed before any change; if it does not fit, the payment is
        // discarded too.
        if (!creditItem(stacks, result.copy())) return FULL;
        long change = -remaining;
        // Change is paid greedily from the highest tier down, into pouches first and then as loose
        // coins.
        for (int tier = 3; tier >= 0; tier--) {
            int count = (int) (change / CoinMath.value(tier));
            change %= CoinMath.value(tier);
            for (int slot = 0; slot < stacks.length && count > 0; slot++) {
                if (!usable(slot) || !pouch(stacks[slot])) continue;
                CoinAmounts amounts = amounts(stacks[slot]);
                int added = Math.min(count, CoinMath.POUCH_LIMIT - amounts.get(tier));
                stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), amounts.with(tier, amounts.get(tier) + added));
                count -= added;
            }
            if (count > 0 && !creditLoose(stacks, tier, count)) return FULL;
        }
        commit(inventory, stacks);
        return SUCCESS;
    }

    private static boolean creditItem(ItemStack[] stacks, ItemStack result) {
        for (int slot = 0; slot < stacks.length && !result.isEmpty(); slot++) {
            if (!usable(slot) || !ItemStack.isSameItemSameComponents(stacks[slot], result)) continue;
            // The Math.max(0, ...) keeps an already oversized stack from producing a negative
            // amount.
            int added = Math.min(result.getCount(), Math.max(0, stacks[slot].getMaxStackSize() - stacks[slot].getCount()));
            stacks[slot].grow(added);
            result.shrink(added);
        }
        // Only slots 0-35 receive new stacks, so the offhand can be topped up by the loop above
        // but never filled from empty.
        for (int slot = 0; slot < 36 && !result.isEmpty(); slot++)
            if (stacks[slot].isEmpty()) {
                int moved = Math.min(result.getCount(), result.getMaxStackSize());
                stacks[slot] = result.copyWithCount(moved);
                result.shrink(moved);
            }
        return result.isEmpty();
    }

    public static int sell(Inventory inventory, ItemStack stack, int price) {
        if (price < 1 || price > 1_000_000 || stack == null || stack.isEmpty()
                || stack.getCount() > 64 || stack.getCount() > stack.getMaxStackSize()
                || tier(stack) >= 0 || pouch(stack)) return INVALID;
        ItemStack[] stacks = snapshot(inventory);
        int needed = stack.getCount();
        for (int slot = 0; slot < stacks.length && needed > 0; slot++) {
            // Matching items are removed from any usable slot, including the offhand, until the
            // offered count is covered.
            if (!usable(slot) || !ItemStack.isSameItemSameComponents(stacks[slot], stack)) continue;
            int removed = Math.min(needed, stacks[slot].getCount());
            stacks[slot].shrink(removed);
            needed -= removed;
        }
        if (needed > 0) return INSUFFICIENT;
        int remaining = price;
        for (int tier = 3; tier >= 0; tier--) {
            // Pays greedily by tier. For example, a price of 25 with tiers worth 10 and 1 becomes
            // 2 coins of the higher tier and 5 of the lower.
            int count = remaining / CoinMath.value(tier);
            remaining %= CoinMath.value(tier);
            for (int slot = 0; slot < stacks.length && count > 0; slot++) {
                if (!usable(slot) || !pouch(stacks[slot])) continue;
                CoinAmounts amounts = amounts(stacks[slot]);
                int added = Math.min(count, CoinMath.POUCH_LIMIT - amounts.get(tier));
                stacks[slot].set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), amounts.with(tier, amounts.get(tier) + added));
                count -= added;
            }
            if (count > 0 && !creditLoose(stacks, tier, count)) return FULL;
        }
        commit(inventory, stacks);
        return SUCCESS;
    }

    private static boolean creditLoose(ItemStack[] stacks, int tier, int amount) {
        ItemStack model = new ItemStack(item(tier));
        for (int slot = 0; slot < 36 && amount > 0; slot++)
            if (ItemStack.isSameItemSameComponents(stacks[slot], model)) {
                int added = Math.min(amount, stacks[slot].getMaxStackSize() - stacks[slot].getCount());
                stacks[slot].grow(added);
                amount -= added;
            }
        for (int slot = 0; slot < 36 && amount > 0; slot++)
            if (stacks[slot].isEmpty()) {
                // New stacks in empty slots are capped at 64 coins each; the method returns false
                // if any coins are left over.
                int added = Math.min(amount, 64);
                stacks[slot] = new ItemStack(item(tier), added);
                amount -= added;
            }
        return amount == 0;
    }
}
