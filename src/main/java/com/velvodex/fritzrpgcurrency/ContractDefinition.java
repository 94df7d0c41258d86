/*
 * Describes one contract that targets an entity or entity tag with a required count and a coin and
 * xp reward. parse() checks the JSON strictly, rejecting unknown keys, missing or mistyped fields
 * and, when asked, unregistered icons or entities. It then builds the record, whose compact
 * constructor enforces text lengths and numeric ranges again. json() writes the same shape back,
 * and the static helpers are shared checks that throw IllegalArgumentException naming the problem.
 */
package com.velvodex.fritzrpgcurrency;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record ContractDefinition(ResourceLocation id, String title, String description, String category,
                                 ResourceLocation icon, ResourceLocation entity, boolean entityTag, int required,
                                 CoinAmounts reward, int xp, boolean repeatable, int cooldownSeconds, int order) {
    /**
     * Runs on every construction, so records built without parse() get the same limits. A null id,
     * icon, entity or reward fails here with a NullPointerException.
     */
    public ContractDefinition {
        location(id.toString());
        location(icon.toString());
        location(entity.toString());
        bounded(title, 64);
        bounded(description, 512);
        bounded(category, 32);
        range(required, 1, 1_000_000);
        range(xp, 0, 1_000_000);
        range(cooldownSeconds, 0, 31_536_000);
        range(order, -1_000_000, 1_000_000);
        // Rewards cap each tier at 100,000, which is tighter than the pouch limit CoinAmounts
        // already enforces.
        for (int n : reward.array()) {
            range(n, 0, 100_000);
        }
    }

    /**
     * validateRegistry adds lookups in the item and entity-type registries; without it only the ID
     * syntax is tested.
     */
    public static ContractDefinition parse(ResourceLocation id, JsonElement input, boolean validateRegistry) {
        if (!input.isJsonObject()) {
            throw new IllegalArgumentException("Contract must be an object");
        }
        JsonObject j = input.getAsJsonObject();
        keys(j, "enabled", "title", "description", "category", "icon", "target", "reward", "repeatable",
            "cooldown_seconds", "order");
        // An explicit false disables the file and returns null, which callers must treat as
        // skipped rather than as an error; a missing key counts as enabled.
        if (j.has("enabled") && !bool(j, "enabled")) {
            return null;
        }
        JsonObject target = object(j, "target");
        JsonObject reward = object(j, "reward");
        keys(target, "entity", "tag", "count");
        keys(reward, "groats", "thalers", "crowns", "marks", "xp");
        // Having both keys or neither is rejected.
        if (target.has("entity") == target.has("tag")) {
            throw new IllegalArgumentException("Exactly one entity or tag is required");
        }
        // With a tag, entity holds the tag id, which is never checked against a registry.
        boolean tag = target.has("tag");
        ResourceLocation entity = location(string(target, tag ? "tag" : "entity"));
        ResourceLocation icon = location(string(j, "icon"));
        if (validateRegistry) {
            if (!BuiltInRegistries.ITEM.containsKey(icon)) {
                throw new IllegalArgumentException("Unknown icon " + icon);
            }
            if (!tag && !BuiltInRegistries.ENTITY_TYPE.containsKey(entity)) {
                throw new IllegalArgumentException("Unknown entity " + entity);
            }
        }
        // The JSON reward names map in tier order: groats to bronze, thalers to silver, crowns to
        // gold and marks to platinum.
        return new ContractDefinition(id, string(j, "title"), string(j, "description"), string(j, "category"),
            icon, entity, tag, integer(target, "count"),
            new CoinAmounts(integer(reward, "groats"), integer(reward, "thalers"), integer(reward, "crowns"),
                integer(reward, "marks")), integer(reward, "xp"),
            bool(j, "repeatable"), integer(j, "cooldown_seconds"), integer(j, "order"));
    }

    /**
     * Emits every field parse() requires but leaves out enabled and the id, so a caller reparsing
     * the output must supply the id again.
     */
    public JsonObject json() {
        JsonObject j = new JsonObject();
        j.addProperty("title", title);
        j.addProperty("description", description);
        j.addProperty("category", category);
        j.addProperty("icon", icon.toString());
        JsonObject target = new JsonObject();
        target.addProperty(entityTag ? "tag" : "entity", entity.toString());
        target.addProperty("count", required);
        j.add("target", target);
        JsonObject r = new JsonObject();
        r.addProperty("groats", reward.bronze());
        r.addProperty("thalers", reward.silver());
        r.addProperty("crowns", reward.gold());
        r.addProperty("marks", reward.platinum());
        r.addProperty("xp", xp);
        j.add("reward", r);
        j.addProperty("repeatable", repeatable);
        j.addProperty("cooldown_seconds", cooldownSeconds);
        j.addProperty("order", order);
        return j;
    }

    static ResourceLocation location(String s) {
        // Rejects IDs with no colon or a leading colon, such as "stone" or ":stone", so a bare
        // path is not silently given the default namespace by tryParse.
        if (s.length() > 128 || s.indexOf(':') < 1) {
            throw new IllegalArgumentException("Namespaced ID required (maximum 128 characters)");
        }
        ResourceLocation value = ResourceLocation.tryParse(s);
        if (value == null) {
            throw new IllegalArgumentException("Invalid ID " + s);
        }
        return value;
    }

    static void bounded(String s, int max) {
        // Also rejects any NUL character; blank means empty or whitespace only.
        if (s == null || s.isBlank() || s.length() > max || s.indexOf(0) >= 0) {
            throw new IllegalArgumentException("Text must be nonempty and at most " + max + " characters");
        }
    }

    /**
     * Both bounds are inclusive.
     */
    static void range(int v, int low, int high) {
        if (v < low || v > high) {
            throw new IllegalArgumentException("Value outside " + low + ".." + high);
        }
    }

    /**
     * Only rejects extra keys; required keys are enforced by the typed getters.
     */
    static void keys(JsonObject j, String... allowed) {
        Set<String> keys = Set.of(allowed);
        for (String key : j.keySet()) {
            if (!keys.contains(key)) {
                throw new IllegalArgumentException("Unknown field " + key);
            }
        }
    }

    private static JsonElement field(JsonObject j, String key) {
        JsonElement e = j.get(key);
        // An explicit JSON null counts as missing.
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return e;
    }

    static String string(JsonObject j, String key) {
        JsonElement e = field(j, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Expected string: " + key);
        }
        return e.getAsString();
    }

    static boolean bool(JsonObject j, String key) {
        JsonElement e = field(j, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("Expected boolean: " + key);
        }
        return e.getAsBoolean();
    }

    static int integer(JsonObject j, String key) {
        JsonElement e = field(j, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Expected integer: " + key);
        }
        try {
            // Accepts any number with an exact int value, so 2.0 passes while 2.5 or 3000000000
            // throw.
            return e.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException ex) {
            throw new IllegalArgumentException("Expected bounded integer: " + key, ex);
        }
    }

    private static JsonObject object(JsonObject j, String key) {
        JsonElement e = field(j, key);
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("Expected object: " + key);
        }
        return e.getAsJsonObject();
    }
}
