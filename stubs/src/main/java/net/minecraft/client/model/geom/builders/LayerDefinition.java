// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.LayerDefinition: only what the mod and the host call.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private LayerDefinition() {}

    public static LayerDefinition create(MeshDefinition mesh, int texWidth, int texHeight) { return new LayerDefinition(); }

    public ModelPart bakeRoot() { return new ModelPart(); }
}
