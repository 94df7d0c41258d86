// Stand-in for Minecraft's ItemStack: item, count and data components, with a real JSON codec and wire codec.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private static final Codec<Integer> COUNT = Codec.intRange(1, 99);

    /** Reads and writes {"id", "count", "components"}; an unknown item or component, or a bad count, fails. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        // Only a JsonObject is read and the ops argument is ignored, and a component key with the
        // "!" removal prefix counts as unknown; Minecraft's codec works with any DynamicOps and
        // reads such removals.
        @Override public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof JsonObject json) || !json.has("id")) return DataResult.error(() -> "Item stack needs an id");
            ResourceLocation id = ResourceLocation.tryParse(json.get("id").getAsString());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || id.equals(BuiltInRegistries.ITEM.getKey(Items.AIR)))
                return DataResult.error(() -> "Unknown item " + json.get("id"));
            DataResult<Integer> count = json.has("count") ? COUNT.parse(JsonOps.INSTANCE, json.get("count")) : DataResult.success(1);
            if (!count.isSuccess()) return DataResult.error(() -> "Bad count " + json.get("count"));
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count.getOrThrow());
            if (json.has("components")) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("components").entrySet()) {
                    ResourceLocation typeId = ResourceLocation.tryParse(entry.getKey());
                    DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + entry.getKey());
                    DataResult<?> value = type.codec().parse(JsonOps.INSTANCE, entry.getValue());
                    if (!value.isSuccess()) return DataResult.error(() -> "Bad component " + entry.getKey());
                    stack.components.put(type, value.getOrThrow());
                }
            }
            return DataResult.success(stack);
        }

        // Always builds JSON, whatever ops asks for; Minecraft encodes into the given ops.
        @Override @SuppressWarnings("unchecked") public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            JsonObject json = new JsonObject();
            json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            json.addProperty("count", stack.count);
            JsonObject components = new JsonObject();
            stack.components.forEach((type, value) -> {
                if (type.codec() != null)
                    components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                            ((Codec<Object>) type.codec()).encodeStart(JsonOps.INSTANCE, value).getOrThrow());
            });
            if (!components.isEmpty()) json.add("components", components);
            return DataResult.success((T) json);
        }
    };

    /** Count, then item id and the saved components as JSON text; an empty stack is a lone 0. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        // The item goes on the wire as id text and the components as JSON text, then through
        // CODEC; Minecraft sends the item's registry number and each component through its own
        // stream codec.
        @Override public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count <= 0) return EMPTY;
            JsonObject json = new JsonObject();
            json.addProperty("id", buffer.readUtf());
            json.addProperty("count", count);
            JsonObject components = new JsonObject();
            for (int i = buffer.readVarInt(); i > 0; i--)
                components.add(buffer.readUtf(), com.google.gson.JsonParser.parseString(buffer.readUtf()));
            json.add("components", components);
            return CODEC.parse(JsonOps.INSTANCE, (JsonElement) json).getOrThrow(IllegalArgumentException::new);
        }

        @Override public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            JsonObject json = CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow().getAsJsonObject();
            buffer.writeVarInt(stack.count);
            buffer.writeUtf(json.get("id").getAsString());
            JsonObject components = json.has("components") ? json.getAsJsonObject("components") : new JsonObject();
            buffer.writeVarInt(components.size());
            components.entrySet().forEach(entry -> {
                buffer.writeUtf(entry.getKey());
                buffer.writeUtf(entry.getValue().toString());
            });
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { setCount(count - amount); }
    /**
     * Reads the item's default; Minecraft reads the stack's max stack size component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean is(Item other) { return getItem() == other; }

    public ItemStack split(int amount) {
        ItemStack part = copyWithCount(Math.min(amount, getCount()));
        shrink(part.getCount());
        return part;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /**
     * A custom name component is not checked first, as Minecraft does.
     */
    public Component getHoverName() { return getItem().getName(this); }

    /**
     * Only the name and the item's own lines; Minecraft adds more, such as enchantments.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

}
