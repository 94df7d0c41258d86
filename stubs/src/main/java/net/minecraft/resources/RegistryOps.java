// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: only what the mod calls. Codecs here read JSON and
// look items up in the built-in registries, so the ops carry nothing.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private RegistryOps() {}

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>();
    }
}
