/*
 * Checks the mod's registrations once a Game starts: seven items, the job board block, the
 * merchant entity type, two menus and the pouch data component. The tabs command prints each
 * creative tab's items, and tooltip prints a stack's name and description.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

class LoadTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("new_coins", path);
    }

    @Test
    void modRegistersEverythingAndFillsTheCreativeTabs() throws Exception {
        Game game = new Game();
        for (String item : new String[]{"bronzecoin", "silvercoin", "goldcoin", "platinumcoin", "coin_pouch", "job_board", "currency_merchant_spawn_egg"})
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        assertInstanceOf(JobBoardBlock.class, BuiltInRegistries.BLOCK.get(id("job_board")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id("currency_merchant")));
        assertNotNull(BuiltInRegistries.MENU.get(id("currency_menu")));
        assertNotNull(BuiltInRegistries.MENU.get(id("job_board")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("pouch_contents")));
        // The expected text fixes both which tab each item sits in and the order of items within a
        // tab.
        assertEquals("""
                minecraft:ingredients: new_coins:bronzecoin, new_coins:silvercoin, new_coins:goldcoin, new_coins:platinumcoin
                minecraft:tools_and_utilities: new_coins:coin_pouch, new_coins:job_board
                minecraft:spawn_eggs: new_coins:currency_merchant_spawn_egg
                """, game.run("tabs"));
    }

    @Test
    void coinTooltipShowsItsDescription() throws Exception {
        Game game = new Game();
        // The output joins both commands: the give confirmation, then the tooltip for slot 0 with
        // the name and the description separated by " | ".
        assertEquals("Gave 1 new_coins:goldcoin\nGold Crown | Worth ten thalers.\n", game.run("give new_coins:goldcoin", "tooltip 0"));
    }
}
