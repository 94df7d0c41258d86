package com.velvodex.fritzrpgcurrency;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads every JSON file under the "currency_offers" data directory on each reload.
 */
public final class MerchantOfferLoader extends SimpleJsonResourceReloadListener {
    /**
     * Replaced whole with an immutable map, so readers on other threads see one complete catalog
     * or the other.
     */
    private static volatile Map<ResourceLocation, MerchantOfferDefinition> definitions = Map.of();
    private static volatile UUID revision = new UUID(0L, 0L);

    public MerchantOfferLoader() {
        super(new Gson(), "currency_offers");
    }

    public static Map<ResourceLocation, MerchantOfferDefinition> definitions() {
        return definitions;
    }

    /**
     * New after each reload, so MerchantService rebuilds its catalog and open views turn stale.
     */
    public static UUID revision() {
        return revision;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager resources, ProfilerFiller profiler) {
        Map<ResourceLocation, MerchantOfferDefinition> next = new HashMap<>();
        new TreeMap<>(data).forEach((id, json) -> {
            // A bad file disables only its own offer. The rest still load.
            try {
                next.put(id, MerchantOfferDefinition.parse(id, json));
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("Merchant offer {} disabled: {}", id, ex.getMessage());
            }
        });
        // Set before the revision, so a reader that sees the new revision also sees these.
        definitions = Map.copyOf(next);
        revision = UUID.randomUUID();
        LogUtils.getLogger().info("Loaded {} merchant offers", next.size());
    }
}
