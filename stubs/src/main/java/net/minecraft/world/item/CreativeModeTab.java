// Stand-in for Minecraft's creative tab: only its key type is used.
package net.minecraft.world.item;

public final class CreativeModeTab {}
