// Stand-in for Minecraft's vanilla items: the few that the shipped data, the README and the tests name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these seven vanilla items, unlike the game's full set.
 */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);

    private Items() {}

    private static Item register(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
