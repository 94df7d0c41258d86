/*
 * Registers client-side setup on the mod event bus, on the client side only. It pairs the currency
 * and job board menu types with the screens that display them. It assigns MerchantRenderer to the
 * merchant entity type. It also registers the MerchantModel layer definition that MerchantRenderer
 * bakes when it is constructed.
 */
package com.velvodex.fritzrpgcurrency.client;

import com.velvodex.fritzrpgcurrency.CurrencyMenu;
import com.velvodex.fritzrpgcurrency.FritzRpgCurrencyMod;
import com.velvodex.fritzrpgcurrency.JobBoardMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "new_coins", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CurrencyClient {
    @SubscribeEvent
    public static void screens(final RegisterMenuScreensEvent event) {
        event.register(FritzRpgCurrencyMod.CURRENCY_MENU.get(),
                (CurrencyMenu menu, Inventory inventory, Component title) ->
                        new CurrencyScreen(menu, inventory, title));
        event.register(FritzRpgCurrencyMod.JOB_BOARD_MENU.get(),
                (JobBoardMenu menu, Inventory inventory, Component title) ->
                        new JobBoardScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void renderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FritzRpgCurrencyMod.MERCHANT.get(), MerchantRenderer::new);
    }

    @SubscribeEvent
    public static void layers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // MerchantRenderer bakes this same MerchantModel.LAYER key, so the renderer and this
        // registration must use one key.
        event.registerLayerDefinition(MerchantModel.LAYER, MerchantModel::layer);
    }
}
