// Stand-in for NeoForge's DeferredHolder: resolves to the registered value once registration ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registry;
    private final ResourceLocation id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    @Override @SuppressWarnings("unchecked")
    public T get() {
        // Looks the value up on every call, where NeoForge binds and keeps a registry holder.
        Object value = BuiltInRegistries.ALL.get(registry).get(id);
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return (T) value;
    }
}
