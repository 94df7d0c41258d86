// Stand-in for Minecraft's MapColor: maps are not drawn.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor WOOD = new MapColor();
}
