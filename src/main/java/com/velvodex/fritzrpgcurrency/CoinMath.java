/*
 * Coin arithmetic with tiers weighted 1, 10, 100 and 1,000 bronze units: total() sums a four-slot
 * array as a long, and exchange() trades between neighbouring tiers at that rate.
 */
package com.velvodex.fritzrpgcurrency;

public final class CoinMath {
    public static final int TIERS = 4;
    public static final int POUCH_LIMIT = 999_999;

    private CoinMath() {}

    public static int value(int tier) {
        return switch (tier) {
            case 0 -> 1;
            case 1 -> 10;
            case 2 -> 100;
            case 3 -> 1_000;
            default -> throw new IllegalArgumentException("Unknown coin tier");
        };
    }

    public static long total(int[] amounts) {
        if (amounts.length != TIERS) {
            throw new IllegalArgumentException("Four denominations required");
        }
        long total = 0;
        for (int i = 0; i < TIERS; i++) {
            if (amounts[i] < 0) {
                throw new IllegalArgumentException("Negative coins");
            }
            // The long sum avoids int overflow for counts near Integer.MAX_VALUE.
            total += (long) amounts[i] * value(i);
        }
        return total;
    }

    /**
     * Returns a new array, or null when the source tier is short or the target tier would exceed
     * limit; the input array is not modified.
     */
    public static int[] exchange(int[] original, int from, int to, int limit) {
        total(original);
        if (from < 0 || to < 0 || from >= TIERS || to >= TIERS || Math.abs(from - to) != 1) {
            throw new IllegalArgumentException("Adjacent denominations only");
        }
        // Trading up spends ten coins for one, and trading down spends one for ten. For example,
        // [25,0,0,0] from 0 to 1 gives [15,1,0,0], and both are worth 25.
        int debit = from < to ? 10 : 1;
        int credit = from < to ? 1 : 10;
        if (original[from] < debit || (long) original[to] + credit > limit) {
            return null;
        }
        int[] result = original.clone();
        result[from] -= debit;
        result[to] += credit;
        if (total(original) != total(result)) {
            throw new IllegalStateException("Value changed");
        }
        return result;
    }
}
