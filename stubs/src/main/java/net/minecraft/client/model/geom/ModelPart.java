// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a baked model root (empty here).
package net.minecraft.client.model.geom;

public final class ModelPart {}
