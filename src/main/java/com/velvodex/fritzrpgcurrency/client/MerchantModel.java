/*
 * Client model for the merchant. It uses the vanilla humanoid mesh with no deformation and no
 * vertical offset, on a 64 by 64 texture. LAYER is the key for that model layer, layer() builds
 * its definition, and the constructor takes the baked root part.
 */
package com.velvodex.fritzrpgcurrency.client;

import com.velvodex.fritzrpgcurrency.CurrencyMerchant;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The merchant uses the plain humanoid shape on a 64 by 64 texture.
 */
public final class MerchantModel extends HumanoidModel<CurrencyMerchant> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("new_coins", "currency_merchant"), "main");

    public MerchantModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition layer() {
        // The 64 by 64 size must match the merchant texture for the UVs to line up.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
