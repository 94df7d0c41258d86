// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: only what the mod calls; T is always JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                double d = input instanceof JsonPrimitive p && p.isNumber() ? p.getAsDouble() : Double.NaN;
                // A fraction such as 5.5 fails here, whereas the library's int codec truncates it
                // to 5 before checking the range.
                if (d == Math.rint(d) && d >= min && d <= max) return DataResult.success((int) d);
                return DataResult.error(() -> "Not an integer in [" + min + ":" + max + "]: " + input);
            }

            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
                return DataResult.success((T) new JsonPrimitive(value));
            }
        };
    }
}
