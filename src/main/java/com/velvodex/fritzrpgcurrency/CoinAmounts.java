/*
 * Immutable four-tier coin count, bronze through platinum. Both the compact constructor and the
 * codec keep each count within 0..CoinMath.POUCH_LIMIT, and value() delegates the weighting to
 * CoinMath.
 */
package com.velvodex.fritzrpgcurrency;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CoinAmounts(int bronze, int silver, int gold, int platinum) {
    public static final CoinAmounts EMPTY = new CoinAmounts(0, 0, 0, 0);
    /**
     * Range-checking here makes decoding return an error for out-of-range data instead of reaching
     * the constructor's exception.
     */
    private static final Codec<Integer> COUNT = Codec.intRange(0, CoinMath.POUCH_LIMIT);
    public static final Codec<CoinAmounts> CODEC = RecordCodecBuilder.create(i -> i.group(
        COUNT.fieldOf("bronze").forGetter(CoinAmounts::bronze),
        COUNT.fieldOf("silver").forGetter(CoinAmounts::silver),
        COUNT.fieldOf("gold").forGetter(CoinAmounts::gold),
        COUNT.fieldOf("platinum").forGetter(CoinAmounts::platinum)
    ).apply(i, CoinAmounts::new));

    public CoinAmounts {
        for (int n : new int[]{bronze, silver, gold, platinum}) {
            if (n < 0 || n > CoinMath.POUCH_LIMIT) {
                throw new IllegalArgumentException("Invalid pouch count");
            }
        }
    }

    public int get(int tier) {
        return switch (tier) {
            case 0 -> bronze;
            case 1 -> silver;
            case 2 -> gold;
            case 3 -> platinum;
            default -> throw new IllegalArgumentException();
        };
    }

    public int[] array() {
        return new int[]{bronze, silver, gold, platinum};
    }

    /**
     * The tier is an index 0..3, and any other value throws ArrayIndexOutOfBoundsException; a bad
     * count is rejected by the constructor.
     */
    public CoinAmounts with(int tier, int count) {
        int[] a = array();
        a[tier] = count;
        return new CoinAmounts(a[0], a[1], a[2], a[3]);
    }

    /**
     * Example: (5, 2, 1, 0) gives 5 + 20 + 100 = 125 bronze units.
     */
    public long value() {
        return CoinMath.total(array());
    }
}
