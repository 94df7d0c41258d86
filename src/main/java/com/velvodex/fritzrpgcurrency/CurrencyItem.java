/*
 * Defines a coin item whose tooltip gains one translated line from the key given at construction.
 */
package com.velvodex.fritzrpgcurrency;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A coin; its tooltip adds the translated description line.
 */
public final class CurrencyItem extends Item {
    /**
     * Used for every stack of this item, whatever its count or components.
     */
    private final String descriptionKey;

    public CurrencyItem(Item.Properties properties, String descriptionKey) {
        super(properties);
        this.descriptionKey = descriptionKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(descriptionKey));
    }
}
