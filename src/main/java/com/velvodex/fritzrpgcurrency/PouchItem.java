package com.velvodex.fritzrpgcurrency;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Using the pouch opens CurrencyMenu in pouch mode for the slot it is held in.
 */
public final class PouchItem extends Item {
    public PouchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // The main hand is the selected hotbar slot; the offhand is inventory slot 40.
            int slot = hand == InteractionHand.MAIN_HAND ? serverPlayer.getInventory().selected : 40;
            // CurrencyMenu.fromNetwork reads the pouch slot, then -1 for no merchant.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new CurrencyMenu(id, inventory, slot, null),
                    stack.getHoverName()), buf -> {
                buf.writeInt(slot);
                buf.writeInt(-1);
            });
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
