package com.velvodex.fritzrpgcurrency;

import static com.velvodex.fritzrpgcurrency.ContractDefinition.bool;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.bounded;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.integer;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.keys;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.location;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.range;
import static com.velvodex.fritzrpgcurrency.ContractDefinition.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One merchant offer. The constructor enforces every bound, as ContractDefinition's does; only the
 * result's item and components wait for resolve, which needs the registries.
 */
public record MerchantOfferDefinition(ResourceLocation id, String title, String category, JsonObject result,
                                      int priceGroats, int maxPurchases, boolean selling, List<JsonObject> gates) {
    public MerchantOfferDefinition {
        location(id.toString());
        bounded(title, 64);
        bounded(category, 32);
        keys(result, "id", "count", "components");
        // The item ID is checked by resolve; a missing count means 1, as ItemStack.CODEC reads it.
        if (result.has("count")) {
            range(integer(result, "count"), 1, 64);
        }
        range(priceGroats, 1, 1_000_000);
        // maxPurchases is MerchantService.UNLIMITED when absent.
        if (maxPurchases != MerchantService.UNLIMITED) {
            range(maxPurchases, 1, 64);
        } else if (!selling && (category.equals("rare") || category.equals("legendary"))) {
            // MerchantPayloads.Sync refuses such rows.
            throw new IllegalArgumentException("Rare and legendary offers need max_purchases");
        }
        gates = List.copyOf(gates);
        gates.forEach(MerchantOfferDefinition::gate);
    }

    /**
     * Any invalid input throws; unknown keys are rejected everywhere but in gates.
     */
    public static MerchantOfferDefinition parse(ResourceLocation id, JsonElement input) {
        JsonObject j = object(input, "offer");
        keys(j, "title", "category", "result", "price", "max_purchases", "selling", "gates");
        List<JsonObject> gates = new ArrayList<>();
        if (j.has("gates")) {
            for (JsonElement gate : array(j, "gates")) {
                gates.add(object(gate, "gate"));
            }
        }
        return new MerchantOfferDefinition(id, string(j, "title"), string(j, "category"), object(j.get("result"), "result"),
            integer(j, "price"), j.has("max_purchases") ? maxPurchases(integer(j, "max_purchases")) : MerchantService.UNLIMITED,
            j.has("selling") && bool(j, "selling"), gates);
    }

    /**
     * An explicit max_purchases is 1-64; only its absence means unlimited.
     */
    private static int maxPurchases(int value) {
        range(value, 1, 64);
        return value;
    }

    public boolean unlimited() {
        return maxPurchases == MerchantService.UNLIMITED;
    }

    /**
     * Throws when the item is unknown or a component does not decode.
     */
    public ItemStack resolve(RegistryAccess registries) {
        return ItemStack.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, registries), result)
            .getOrThrow(IllegalArgumentException::new);
    }

    /**
     * Only what MerchantService reads: a non-empty object, "any" or "all" with an array of gates,
     * else a leaf whose first value is a string, an "advancement" leaf holding a namespaced ID.
     */
    private static void gate(JsonElement input) {
        JsonObject gate = object(input, "gate");
        if (gate.size() == 0) {
            throw new IllegalArgumentException("A gate needs a key");
        }
        for (String combine : List.of("any", "all")) {
            if (gate.has(combine)) {
                array(gate, combine).forEach(MerchantOfferDefinition::gate);
                return;
            }
        }
        String key = gate.keySet().iterator().next();
        String id = string(gate, key);
        if (key.equals("advancement")) {
            location(id);
        }
    }

    private static JsonObject object(JsonElement e, String name) {
        if (e == null || !e.isJsonObject()) {
            throw new IllegalArgumentException("Expected object: " + name);
        }
        return e.getAsJsonObject();
    }

    private static JsonArray array(JsonObject j, String key) {
        JsonElement e = j.get(key);
        if (e == null || !e.isJsonArray()) {
            throw new IllegalArgumentException("Expected array: " + key);
        }
        return e.getAsJsonArray();
    }
}
