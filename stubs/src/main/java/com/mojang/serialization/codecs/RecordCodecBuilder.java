// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: only a 4-field group, JSON objects only.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, DataResult<F>> decoder;
    private final BiConsumer<O, JsonObject> encoder;

    private RecordCodecBuilder(Function<JsonObject, DataResult<F>> decoder, BiConsumer<O, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        String name = field.name();
        return new RecordCodecBuilder<>(
            json -> json.has(name) ? field.codec().parse(JsonOps.INSTANCE, json.get(name)) : DataResult.error(() -> "No key " + name + " in " + json),
            (value, json) -> json.add(name, field.codec().encodeStart(JsonOps.INSTANCE, getter.apply(value)).getOrThrow()));
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return input instanceof JsonObject json ? built.decoder.apply(json) : DataResult.error(() -> "Not a JSON object: " + input);
            }

            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O value) {
                JsonObject json = new JsonObject();
                try { built.encoder.accept(value, json); } catch (RuntimeException e) { return DataResult.error(e::getMessage); }
                return DataResult.success((T) json);
            }
        };
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4> Group4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                                                                RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d) {
            List<RecordCodecBuilder<O, ?>> fields = List.of(a, b, c, d);
            // Unlike the library's builder, which lets an exception from the constructor
            // propagate, this decoder returns it as an error result.
            return (instance, constructor) -> new RecordCodecBuilder<>(json -> {
                Object[] v = new Object[4];
                for (int k = 0; k < 4; k++) {
                    DataResult<?> r = fields.get(k).decoder.apply(json);
                    if (!r.isSuccess()) return cast(r);
                    v[k] = r.getOrThrow();
                }
                // A constructor that rejects the values fails the decode like a bad field does.
                try { return DataResult.success(constructor.apply(cast(v[0]), cast(v[1]), cast(v[2]), cast(v[3]))); }
                catch (RuntimeException e) { return DataResult.error(e::getMessage); }
            }, (value, json) -> fields.forEach(f -> f.encoder.accept(value, json)));
        }
    }

    public interface Group4<O, T1, T2, T3, T4> {
        RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> constructor);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
