/*
 * Tests the merchant's shop: buying with change, selling, offers gated on where the player has
 * been, timed restocks, refused purchases, persistence, and the checks on offer files and saved
 * merchant data. shopping spawns a new merchant and opens it each time it is called. offers and
 * diamondsLeft read the client menu's copy of the shop offers.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

class ShopTest {
    /** Shop tab widgets: #3 + n is the n-th visible row (bread, then diamond), "Buy" buys the selected row. */
    private static Game shopping(Game game) throws Exception {
        game.run("interact " + game.spawn("new_coins:currency_merchant"), "tick");
        return game;
    }

    private static List<String> offers(Game game) {
        return game.clientMenu().shopOffers().stream().map(MerchantService.View::id).toList();
    }

    private static int diamondsLeft(Game game) {
        // orElseThrow fails the test if no diamond offer is listed.
        return game.clientMenu().shopOffers().stream().filter(v -> v.id().equals("new_coins:diamond")).findFirst().orElseThrow().remaining();
    }

    @Test
    void buysALimitedOfferWithChangeUntilItIsSoldOut() throws Exception {
        Game game = new Game();
        game.run("give new_coins:bronzecoin 7", "give new_coins:silvercoin 60", "give new_coins:goldcoin 12");
        // press 4 selects row 1, the diamond.
        shopping(game).run("press 4", "press Buy");
        // 500 groats: the 7 bronze and 50 silver first, then 7 bronze back as change.
        assertArrayEquals(new int[]{7, 10, 12, 0}, game.loose());
        assertEquals(1, game.count(Items.DIAMOND));
        // The diamond offer allows 3 purchases, so one buy leaves 2.
        assertEquals(2, diamondsLeft(game));
        // A tick follows each buy. After three buys, no diamonds remain.
        game.run("tick", "press Buy", "tick", "press Buy", "tick");
        assertEquals(0, diamondsLeft(game));
        // purchaseShopOffer(1) attempts a fourth buy directly. The coins went from 1807 groats (7
        // + 60 * 10 + 12 * 100) to 307, so only the three paid buys of 500 took any coins.
        game.clientMenu().purchaseShopOffer(1);
        assertArrayEquals(new int[]{7, 0, 3, 0}, game.loose());
        game.assertScreenHas("Sold out until the next");
    }

    @Test
    void sellsItemsForCoins() throws Exception {
        Game game = new Game();
        game.run("give minecraft:rotten_flesh 20");
        // press 3 picks the first sell row. 16 of the 20 flesh are sold, leaving 4 in slot 0 and
        // paying 8 bronze.
        shopping(game).run("press Sell", "press 3", "press Sell");
        assertEquals(4, game.slot(0).getCount());
        assertArrayEquals(new int[]{8, 0, 0, 0}, game.loose());
    }

    @Test
    void gatedOfferAppearsOnceThePlayerHasBeenInTheNether() throws Exception {
        Game game = new Game();
        assertFalse(offers(shopping(game)).contains("example:ender_pearl"));
        // Visiting the nether and coming back must unlock the gated offer on the next merchant.
        game.run("close", "dim minecraft:the_nether", "dim minecraft:overworld");
        assertTrue(offers(shopping(game)).contains("example:ender_pearl"));
    }

    @Test
    void aNewRotationRestocksAndRestartsTheClock() throws Exception {
        Game game = new Game();
        game.run("give new_coins:goldcoin 5");
        // After one buy and 143998 more ticks, the stock is still 2.
        shopping(game).run("press 4", "press Buy", "tick 143998");
        assertEquals(2, diamondsLeft(game));
        game.run("tick 20");
        assertEquals(3, diamondsLeft(game));
        // The restock to 3 and the figure of 143_981 fit a 144_000-tick rotation. The shopping
        // tick, 143_998 and 20 add up to 144_019 ticks, which is 19 ticks into the second
        // rotation.
        assertEquals(143_981, game.clientMenu().shopTicksRemaining());
    }

    @Test
    void aReloadBetweenShowingAndBuyingRefusesTheBuyAsStale() throws Exception {
        Game game = new Game();
        game.run("give new_coins:goldcoin 5");
        // reload falls between selecting the diamond and pressing Buy, so the 5 gold stay and the
        // buy is refused as stale.
        shopping(game).run("press 4", "reload", "press Buy");
        assertArrayEquals(new int[]{0, 0, 5, 0}, game.loose());
        game.assertScreenHas("The offers have changed.");
    }

    @Test
    void aBuyWithAFullInventoryMovesNothing() throws Exception {
        Game game = new Game();
        game.run("give new_coins:bronzecoin 20", "give minecraft:paper 2240");
        // Buy is pressed without choosing a row. The paper leaves no room for the item, so the 20
        // bronze stay.
        shopping(game).run("press Buy");
        assertArrayEquals(new int[]{20, 0, 0, 0}, game.loose());
        game.assertScreenHas("No room in your inventory.");
    }

    @Test
    void purchasesSurviveARestart() throws Exception {
        Game game = new Game();
        game.run("give new_coins:goldcoin 5");
        shopping(game).run("press 4", "press Buy", "restart");
        // The second shopping call spawns a new merchant, yet it still shows 2, so the purchase
        // count does not live on the first merchant.
        assertEquals(2, diamondsLeft(shopping(game)));
    }

    @Test
    void offerFilesAreCheckedAsTheyLoad() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "offer");
        String good = "\"title\": \"T\", \"category\": \"c\", \"result\": {\"id\": \"minecraft:paper\"}, \"price\": 5";
        // resolve(null) turns the parsed offer into a paper ItemStack.
        assertEquals(Items.PAPER, MerchantOfferDefinition.parse(id, JsonParser.parseString("{" + good + "}")).resolve(null).getItem());
        // As MerchantService reads them: a limited selling offer, a leaf's first key only, unknown leaves.
        MerchantOfferDefinition.parse(id, JsonParser.parseString("{" + good + ", \"selling\": true, \"max_purchases\": 2, \"gates\": [{\"any\": "
                + "[{\"weather\": \"minecraft:rain\"}, {\"dimension\": \"a:b\", \"item\": 1}]}]}"));
        // Each bad string changes good in one way: an unknown key, category "rare", max_purchases
        // 65, price 0, or a malformed gate. Each must throw IllegalArgumentException, and the
        // string is the failure message.
        for (String bad : new String[]{good + ", \"extra\": 1", good.replace("\"c\"", "\"rare\""), good + ", \"max_purchases\": 65",
                good.replace("5", "0"), good + ", \"gates\": [{}]", good + ", \"gates\": [{\"all\": {}}]",
                good + ", \"gates\": [{\"any\": [{\"item\": 1}]}]", good + ", \"gates\": [{\"advancement\": \"story\"}]"})
            assertThrows(IllegalArgumentException.class, () -> MerchantOfferDefinition.parse(id, JsonParser.parseString("{" + bad + "}")), bad);
    }

    @Test
    void unreadableSavedDataLoadsLockedAndStaysUnchanged() {
        // Starts from the tag that a new MerchantData saves, then overwrites its ticks with 0.
        CompoundTag tag = new MerchantData().save(new CompoundTag(), null);
        tag.putInt("ticks", 0);
        MerchantData data = MerchantData.load(tag, null);
        // After one tick, the data loaded from that tag must be locked and not dirty.
        data.tick();
        assertTrue(data.locked());
        assertFalse(data.isDirty());
    }
}
