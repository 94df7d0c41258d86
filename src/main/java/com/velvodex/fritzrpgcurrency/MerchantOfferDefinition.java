package com.velvodex.fritzrpgcurrency;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
        ContractDefinition.location(id.toString());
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
            if (selling) {
                throw new IllegalArgumentException("A selling offer cannot limit purchases");
            }
        } else if (!selling && (category.equals("rare") || category.equals("legendary"))) {
            // MerchantPayloads.Sync refuses such rows.
            throw new IllegalArgumentException("Rare and legendary offers need max_purchases");
        }
        gates = List.copyOf(gates);
        gates.forEach(MerchantOfferDefinition::gate);
    }

    /**
     * Any invalid input throws; unknown keys are rejected at every level.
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
            integer(j, "price"), j.has("max_purchases") ? range(integer(j, "max_purchases"), 1, 64) : MerchantService.UNLIMITED,
            j.has("selling") && bool(j, "selling"), gates);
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
     * A gate has exactly one key: "dimension", "advancement" or "item" with a namespaced ID, or
     * "any" or "all" with an array of gates.
     */
    private static void gate(JsonElement input) {
        JsonObject gate = object(input, "gate");
        if (gate.size() != 1) {
            throw new IllegalArgumentException("A gate needs exactly one key");
        }
        String key = gate.keySet().iterator().next();
        switch (key) {
            case "dimension", "advancement", "item" -> ContractDefinition.location(string(gate, key));
            case "any", "all" -> array(gate, key).forEach(MerchantOfferDefinition::gate);
            default -> throw new IllegalArgumentException("Unknown gate " + key);
        }
    }

    private static void bounded(String s, int max) {
        if (s == null || s.isBlank() || s.length() > max || s.indexOf(0) >= 0) {
            throw new IllegalArgumentException("Text must be nonempty and at most " + max + " characters");
        }
    }

    private static int range(int v, int low, int high) {
        if (v < low || v > high) {
            throw new IllegalArgumentException("Value outside " + low + ".." + high);
        }
        return v;
    }

    private static void keys(JsonObject j, String... allowed) {
        Set<String> keys = Set.of(allowed);
        for (String key : j.keySet()) {
            if (!keys.contains(key)) {
                throw new IllegalArgumentException("Unknown field " + key);
            }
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

    private static String string(JsonObject j, String key) {
        JsonElement e = j.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Expected string: " + key);
        }
        return e.getAsString();
    }

    private static boolean bool(JsonObject j, String key) {
        JsonElement e = j.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("Expected boolean: " + key);
        }
        return e.getAsBoolean();
    }

    private static int integer(JsonObject j, String key) {
        JsonElement e = j.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Expected integer: " + key);
        }
        try {
            return e.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException ex) {
            throw new IllegalArgumentException("Expected bounded integer: " + key, ex);
        }
    }
}
