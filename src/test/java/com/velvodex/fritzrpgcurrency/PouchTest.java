/*
 * Tests the coin pouch and its screen: opening from either hand, depositing loose coins,
 * withdrawing 1, 10 or 64 of a tier, the per-tier cap, closing and persistence. withPouch puts a
 * pouch in slot 0, use opens it, and press n hits the widget numbered in the helper's comment.
 * game.pouch(slot) reads the stored CoinAmounts back.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;

class PouchTest {
    /** Pouch screen widgets: #0 deposits; #1 + tier * 3 + n withdraws 1, 10 or 64 (n = 0, 1, 2). */
    private static Game withPouch() throws Exception {
        Game game = new Game();
        game.run("give new_coins:coin_pouch");
        return game;
    }

    @Test
    void opensFromEitherHand() throws Exception {
        Game game = withPouch();
        // The output pairs the use result, CONSUME, with the opened screen.
        assertEquals("Use CONSUME\nOpened screen: Coin Pouch\n", game.run("use"));
        game.run("close");
        // The pouch moves to the offhand, slot 40, and the gold deposited from there must show up
        // when that slot is read.
        game.host.player().getInventory().setItem(40, game.slot(0));
        game.host.player().getInventory().setItem(0, ItemStack.EMPTY);
        game.run("give new_coins:goldcoin 3", "use offhand", "press 0");
        assertEquals(new CoinAmounts(0, 0, 3, 0), game.pouch(40));
    }

    @Test
    void depositMovesLooseCoinsOfEveryTierIn() throws Exception {
        Game game = withPouch();
        // A single deposit takes every tier at once. No gold is given, so the gold count stays 0.
        game.run("give new_coins:bronzecoin 30", "give new_coins:silvercoin 5", "give new_coins:platinumcoin 2", "use", "press 0");
        assertEquals(new CoinAmounts(30, 5, 0, 2), game.pouch(0));
        assertArrayEquals(new int[4], game.loose());
        game.assertScreenHas("text \"30\"", "text \"Done.\"");
    }

    @Test
    void depositStopsAtTheTierLimit() throws Exception {
        Game game = withPouch();
        // Presets the pouch to nine below the cap of 999_999 that is asserted below.
        game.slot(0).set(FritzRpgCurrencyMod.POUCH_CONTENTS.get(), new CoinAmounts(999_990, 0, 0, 0));
        game.run("give new_coins:bronzecoin 64", "use", "press 0", "press 0");
        // The first deposit moves 9 of the 64 bronze to reach 999_999 and leaves 55. The second
        // deposit finds no room and reports it.
        assertEquals(999_999, game.pouch(0).bronze());
        assertEquals(55, game.loose()[0]);
        game.assertScreenHas("No room for the coins.");
    }

    @Test
    void withdrawsOneTenAndSixtyFour() throws Exception {
        Game game = withPouch();
        // 64 plus 16 gives 80 silver in the pouch.
        game.run("give new_coins:silvercoin 64", "give new_coins:silvercoin 16", "use", "press 0");
        // press 4 is 1 + 1 * 3 + 0, so tier 1 (silver) and amount 1.
        game.run("press 4");
        assertEquals(1, game.loose()[1]);
        // press 5 and press 6 take 10 and 64 more silver. That is 1 + 10 + 64 = 75 out and 80 - 75
        // = 5 left.
        game.run("press 5", "press 6");
        assertEquals(new CoinAmounts(0, 5, 0, 0), game.pouch(0));
        assertEquals(75, game.loose()[1]);
    }

    @Test
    void withdrawingMoreThanThePouchHoldsChangesNothing() throws Exception {
        Game game = withPouch();
        // press 8 is 1 + 2 * 3 + 1, a withdrawal of 10 gold, but the pouch holds only 9, so
        // nothing moves.
        game.run("give new_coins:goldcoin 9", "use", "press 0", "press 8");
        assertEquals(new CoinAmounts(0, 0, 9, 0), game.pouch(0));
        assertEquals(0, game.loose()[2]);
        game.assertScreenHas("Not enough coins.");
    }

    @Test
    void menuClosesWhenThePouchLeavesItsSlot() throws Exception {
        Game game = withPouch();
        game.run("use");
        // An equal copy replaces the stack, and the screen still closes, so the menu follows that
        // stack object, not equal contents.
        game.host.player().getInventory().setItem(0, game.slot(0).copy());
        game.run("tick");
        assertNull(game.host.client().screen);
    }

    @Test
    void contentsSurviveARestart() throws Exception {
        Game game = withPouch();
        // The twelve bronze deposited before the restart must still be in the pouch in slot 0.
        game.run("give new_coins:bronzecoin 12", "use", "press 0", "restart");
        assertEquals(new CoinAmounts(12, 0, 0, 0), game.pouch(0));
    }
}
