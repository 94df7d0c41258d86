/*
 * Draws the merchant entity with a MerchantModel baked from its registered layer, a shadow of
 * radius 0.4, and one fixed texture for every merchant.
 */
package com.velvodex.fritzrpgcurrency.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velvodex.fritzrpgcurrency.CurrencyMerchant;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class MerchantRenderer extends MobRenderer<CurrencyMerchant, MerchantModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "new_coins", "textures/entity/currency_merchant.png");

    public MerchantRenderer(EntityRendererProvider.Context context) {
        super(context, new MerchantModel(context.bakeLayer(MerchantModel.LAYER)), .4f);
    }

    @Override
    protected void scale(CurrencyMerchant merchant, PoseStack pose, float partialTick) {
        // A uniform scale of 0.9375, which is 15/16, draws the model slightly smaller than it is
        // modelled.
        pose.scale(.9375f, .9375f, .9375f);
    }

    @Override
    public ResourceLocation getTextureLocation(CurrencyMerchant merchant) {
        return TEXTURE;
    }
}
