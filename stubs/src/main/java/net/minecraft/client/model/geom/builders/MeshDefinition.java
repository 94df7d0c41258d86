// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition: an (empty) model shape.
package net.minecraft.client.model.geom.builders;

public final class MeshDefinition {}
