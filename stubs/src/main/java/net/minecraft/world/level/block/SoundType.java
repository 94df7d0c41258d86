// Stand-in for Minecraft's SoundType: sounds are not played.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType WOOD = new SoundType();
}
