/*
 * Tests the currency merchant: spawning from its egg, standing still while a player trades, tier
 * exchanges paid from loose and pouch coins, refusals, and closing the screen. trading opens the
 * merchant and switches to its Exchange tab. After that, press picks an exchange and Trade runs
 * it. Game.loose and Game.pouch report coins in the order bronze, silver, gold, platinum.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.Entity;

class MerchantTest {
    /** Exchange tab widgets: #3 + n selects exchange n (n = 0: ten bronze up .. 5: one platinum down); Trade runs it. */
    private static Game trading(int merchant, Game game) throws Exception {
        game.run("interact " + merchant, "tick", "press Exchange");
        return game;
    }

    @Test
    void eggSpawnsTheMerchantWhoShowsLooseAndPouchCoins() throws Exception {
        Game game = new Game();
        // Deposit (press 0) moves the three silver into the pouch, so the merchant can only find
        // them there.
        game.run("give new_coins:coin_pouch", "give new_coins:silvercoin 3", "use", "press 0", "close");
        // select 2 makes hotbar slot 2 the held slot before the egg is used.
        game.run("give new_coins:bronzecoin 25", "give new_coins:currency_merchant_spawn_egg", "select 2");
        String out = game.run("useon 0 0 3");
        assertTrue(out.contains("Spawned new_coins:currency_merchant #"), out);
        // The entity id is cut from the spawn message, between "#" and " at".
        game.run("interact " + out.substring(out.indexOf('#') + 1, out.indexOf(" at")), "tick");
        game.assertScreenHas("Screen: Currency Merchant", "Your coins");
        // count(0) is the 25 loose bronze and count(1) is the 3 silver held only in the pouch, so
        // the merchant counts both places.
        assertEquals(25, game.clientMenu().count(0));
        assertEquals(3, game.clientMenu().count(1));
    }

    @Test
    void standsStillOnlyWhileTradedWith() throws Exception {
        Game game = new Game();
        int id = game.spawn("new_coins:currency_merchant");
        Entity merchant = game.host.player().level().getEntity(id);
        // 600 ticks are 30 seconds of trading, during which the merchant must stay at its spawn
        // point, 2.5, 0.5.
        game.run("interact " + id, "tick 600");
        assertEquals(2.5, merchant.getX());
        assertEquals(0.5, merchant.getZ());
        game.run("close", "tick 600");
        // Comparing the sum of x and z expects the merchant to have moved once the screen closed.
        assertNotEquals(2.5 + 0.5, merchant.getX() + merchant.getZ());
    }

    @Test
    void exchangesUpAndDownATier() throws Exception {
        Game game = new Game();
        game.run("give new_coins:bronzecoin 10", "give new_coins:goldcoin 1");
        // The first Trade runs the default exchange 0, ten bronze up to one silver. press 6 is 3 +
        // 3, exchange 3, which here turns the gold coin into ten silver, for 11 silver in all.
        trading(game.spawn("new_coins:currency_merchant"), game).run("press Trade", "press 6", "press Trade");
        assertArrayEquals(new int[]{0, 11, 0, 0}, game.loose());
        game.assertScreenHas("Exchanged.");
    }

    @Test
    void spendsLooseCoinsBeforePouchCoinsAndPaysIntoThePouch() throws Exception {
        Game game = new Game();
        game.run("give new_coins:coin_pouch", "give new_coins:bronzecoin 20", "use", "press 0", "close", "give new_coins:bronzecoin 5");
        // Ten bronze are due. All five loose bronze go first, then five of the pouch's 20, and the
        // silver is paid into the pouch, leaving 15 bronze and 1 silver there.
        trading(game.spawn("new_coins:currency_merchant"), game).run("press Trade");
        assertArrayEquals(new int[4], game.loose());
        assertEquals(new CoinAmounts(15, 1, 0, 0), game.pouch(0));
    }

    @Test
    void exchangeWithoutEnoughCoinsChangesNothing() throws Exception {
        Game game = new Game();
        game.run("give new_coins:bronzecoin 9");
        trading(game.spawn("new_coins:currency_merchant"), game);
        // The Trade button is disabled on the client; the server must refuse a click that gets through anyway.
        game.host.client().gameMode.handleInventoryButtonClick(game.clientMenu().containerId, 100);
        // Nine bronze is one short of the ten-bronze exchange, so all nine must stay.
        assertArrayEquals(new int[]{9, 0, 0, 0}, game.loose());
        game.assertScreenHas("Not enough coins.");
    }

    @Test
    void closesWhenThePlayerWalksAwayOrTheMerchantDies() throws Exception {
        Game game = new Game();
        int id = game.spawn("new_coins:currency_merchant");
        // x 11 puts the player 8.5 blocks from the merchant's spawn at x 2.5, and after one tick
        // no screen may remain.
        game.run("interact " + id, "tp 11 1 0.5", "tick");
        assertNull(game.host.client().screen);
        // The second case reopens the screen, then kills the merchant, and the screen must close
        // again.
        game.run("tp 0.5 1 0.5", "interact " + id, "tick", "kill " + id, "tick");
        assertNull(game.host.client().screen);
    }
}
