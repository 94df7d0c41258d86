/*
 * Reload listener that reads the JSON files under the currency_contracts data directory and parses
 * each into a ContractDefinition with registry checks. It publishes the result as an immutable
 * static map, which definitions() returns.
 */
package com.velvodex.fritzrpgcurrency;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ContractLoader extends SimpleJsonResourceReloadListener {
    /**
     * The map is volatile and replaced wholesale, so readers get either the previous catalog or
     * the complete new one, never a partial build.
     */
    private static volatile Map<ResourceLocation, ContractDefinition> definitions = Map.of();

    public ContractLoader() {
        super(new Gson(), "currency_contracts");
    }

    public static Map<ResourceLocation, ContractDefinition> definitions() {
        return definitions;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager resources, ProfilerFiller profiler) {
        // An oversized catalog empties the map entirely rather than loading a subset.
        if (data.size() > 1024) {
            LogUtils.getLogger().error("Currency contract catalog exceeds 1024 definitions; new acceptances disabled");
            definitions = Map.of();
            return;
        }
        Map<ResourceLocation, ContractDefinition> next = new LinkedHashMap<>();
        // Sorting by key makes the per-file error log appear in a stable order.
        data.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            try {
                ContractDefinition d = ContractDefinition.parse(entry.getKey(), entry.getValue(), true);
                if (d != null) {
                    next.put(d.id(), d);
                }
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("Currency contract {} disabled: {}", entry.getKey(), ex.getMessage());
            }
        });
        definitions = Map.copyOf(next);
        LogUtils.getLogger().info("Loaded {} currency contracts; accepted terms are unchanged", next.size());
    }
}
