// Stand-in for Minecraft's registries: ids to values, both ways, with tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Tags are looked up by plain ids here, not by the game's TagKey, and the registry never freezes.
 */
public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    /** Tag id to member ids, replaced on each data reload. */
    public final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public T get(ResourceLocation id) { return byId.get(id); }

    public boolean isInTag(T value, ResourceLocation tag) {
        return tags.getOrDefault(tag, Set.of()).contains(getKey(value));
    }
}
