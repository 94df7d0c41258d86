/*
 * Drives the job board end to end through a Game harness, issuing text commands and then checking
 * the screen, the loose coins and what ContractService reports. atBoard gives the board and opens
 * it. kill spawns and kills mobs, then runs one tick. view reads the host player's state for one
 * contract by id. Every test starts from a new Game, and saved state is only carried over through
 * the reload and restart commands. Game.loose lists loose coins in the order bronze, silver, gold,
 * platinum.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

class JobBoardTest {
    /**
     * The board's first row is ZOMBIES, which Accept takes without a row being pressed. UNDEAD is
     * reached with press 1.
     */
    private static final String ZOMBIES = "new_coins:zombie_bounty", UNDEAD = "new_coins:graveyard_watch";

    /**
     * Builds a contract file that targets count zombies and pays one groat with no XP, repeatable
     * and with no cooldown. Only the title and count vary between callers.
     */
    private static String contract(String title, int count) {
        return "{\"title\": \"" + title + "\", \"description\": \"d\", \"category\": \"c\", \"icon\": \"minecraft:paper\","
                + " \"target\": {\"entity\": \"minecraft:zombie\", \"count\": " + count + "},"
                + " \"reward\": {\"groats\": 1, \"thalers\": 0, \"crowns\": 0, \"marks\": 0, \"xp\": 0},"
                + " \"repeatable\": true, \"cooldown_seconds\": 0, \"order\": 5}";
    }

    /** Board widgets: one a contract row, then "<", ">", the action button and the confirmation's second button. */
    private static Game atBoard(Game game) throws Exception {
        // The given board goes to slot 0, where heldBoardOpensFromEitherHand picks it up to move
        // it to the offhand.
        game.run("give new_coins:job_board", "use");
        return game;
    }

    private static void kill(Game game, String type, int times) throws Exception {
        // The single tick follows the whole batch of kills, not each kill.
        for (int i = 0; i < times; i++) game.run("kill " + game.spawn(type));
        game.run("tick");
    }

    private static ContractService.View view(Game game, String id) {
        // Reads the state straight from the service instead of from the screen. In the cooldown
        // case the third value of the record is 1200.
        return ContractService.view(game.host.player(), ResourceLocation.parse(id));
    }

    @Test
    void placedBoardOpensTheCatalog() throws Exception {
        Game game = new Game();
        // useon targets the block at 2 0 2, so the board stands at 2 1 2, and block then opens it
        // from the world.
        game.run("give new_coins:job_board", "useon 2 0 2", "block 2 1 2");
        game.assertScreenHas("Screen: Job Board", "Zombie Bounty", "Graveyard Watch", "Target: Zombie");
    }

    @Test
    void heldBoardOpensFromEitherHand() throws Exception {
        Game game = atBoard(new Game());
        game.assertScreenHas("Screen: Job Board");
        game.run("close");
        // Slot 40 is the vanilla offhand slot. Emptying slot 0 leaves the offhand as the only
        // place the board can open from.
        game.host.player().getInventory().setItem(40, game.slot(0));
        game.host.player().getInventory().setItem(0, ItemStack.EMPTY);
        assertTrue(game.run("use offhand").contains("Opened screen: Job Board"));
    }

    @Test
    void moreThanSixContractsTurnPages() throws Exception {
        // Ten entries are five path/content pairs for Game.datapack. With the two default
        // contracts that makes seven, one more than a page of six.
        String[] files = new String[10];
        for (int i = 0; i < 5; i++) {
            files[2 * i] = "data/test/currency_contracts/c" + i + ".json";
            files[2 * i + 1] = contract("Extra " + i, 1);
        }
        Game game = atBoard(new Game(Game.datapack(files), false));
        // Expects Extra 4, like every extra of order 5, on page 1 and Graveyard Watch pushed to
        // page 2.
        game.assertScreenHas("text \"1/2\"", "Extra 4");
        game.run("press >");
        game.assertScreenHas("text \"2/2\"", "Graveyard Watch");
    }

    @Test
    void killsCountTowardAnAcceptedContractThatPaysCoinsAndXpThenCoolsDown() throws Exception {
        Game game = atBoard(new Game());
        game.run("press Accept");
        // The skeleton is killed first to show that a non-target mob adds nothing: three zombies
        // then read 3 / 10.
        kill(game, "minecraft:skeleton", 1);
        kill(game, "minecraft:zombie", 3);
        game.assertScreenHas("3 / 10", "Active");
        // Seven more zombies bring progress to 10 / 10, so Claim can pay.
        kill(game, "minecraft:zombie", 7);
        game.run("press Claim");
        // The reward arrives as five loose bronze and two loose silver, plus 20 experience points.
        assertArrayEquals(new int[]{5, 2, 0, 0}, game.loose());
        assertEquals(20, game.host.player().totalExperience);
        // Right after the claim the contract is cooling down with progress reset to 0. The 1200
        // matches the "20m 00s" the screen shows after the next tick.
        assertEquals(new ContractService.View(JobBoardMenu.COOLDOWN, 0, 1200), view(game, ZOMBIES));
        game.run("tick");
        game.assertScreenHas("Reward claimed.", "20m 00s");
        // 24000 ticks at 20 ticks a second are exactly the 1200 seconds of cooldown, after which
        // the repeatable contract is AVAILABLE again.
        game.run("tick 24000");
        assertEquals(JobBoardMenu.AVAILABLE, view(game, ZOMBIES).state());
    }

    @Test
    void abandoningTakesAConfirmation() throws Exception {
        Game game = atBoard(new Game());
        game.run("press Accept", "press Abandon");
        game.assertScreenHas("Abandon? Progress is lost.");
        // Pressing Abandon alone must leave the contract ACTIVE; only Confirm resets it.
        assertEquals(JobBoardMenu.ACTIVE, view(game, ZOMBIES).state());
        game.run("press Confirm");
        assertEquals(JobBoardMenu.AVAILABLE, view(game, ZOMBIES).state());
        game.assertScreenHas("Contract abandoned.");
    }

    @Test
    void aOnceOnlyTagContractEndsDone() throws Exception {
        Game game = atBoard(new Game());
        // press 1 selects the second row, Graveyard Watch, before accepting.
        game.run("press 1", "press Accept");
        // Both zombies and skeletons are killed for this tag-targeted contract.
        kill(game, "minecraft:zombie", 12);
        kill(game, "minecraft:skeleton", 8);
        game.run("press Claim", "tick");
        // Unlike the repeatable bounty, this contract ends DONE after a single claim, paying five
        // silver and one gold.
        assertEquals(JobBoardMenu.DONE, view(game, UNDEAD).state());
        assertArrayEquals(new int[]{0, 5, 1, 0}, game.loose());
        game.assertScreenHas("Completed");
    }

    @Test
    void aClaimThatDoesNotFitKeepsTheContract() throws Exception {
        Game game = atBoard(new Game());
        // The paper leaves no room for the coin reward.
        game.run("give minecraft:paper 2240", "press Accept");
        kill(game, "minecraft:zombie", 10);
        game.run("press Claim");
        // A failed claim changes nothing: the contract stays READY and no XP is granted.
        assertEquals(JobBoardMenu.READY, view(game, ZOMBIES).state());
        assertEquals(0, game.host.player().totalExperience);
        game.assertScreenHas("No room for the reward.");
    }

    @Test
    void aBadContractFileIsSkippedWhileTheRestLoad() throws Exception {
        // The bad file gives title a number. The good file comes from contract().
        Game game = new Game(Game.datapack("data/test/currency_contracts/bad.json", "{\"title\": 5}",
                "data/test/currency_contracts/good.json", contract("Good", 1)), false);
        // 3 is the good contract plus the two defaults, so the bad file is dropped without
        // stopping the others.
        assertEquals(3, ContractService.catalog(game.host.player()).size());
        assertTrue(ContractLoader.definitions().containsKey(ResourceLocation.parse("test:good")));
    }

    @Test
    void aReloadChangesNoAcceptedTerms() throws Exception {
        // The pack is kept as a path so that the test can write into it before reloading.
        Path pack = Game.datapack();
        Game game = atBoard(new Game(pack, false));
        game.run("press Accept");
        // Replaces the default zombie bounty with a count of 2 after it has been accepted.
        Path file = pack.resolve("data/new_coins/currency_contracts/zombie_bounty.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, contract("Zombie Bounty", 2));
        game.run("reload");
        kill(game, "minecraft:zombie", 2);
        // Two kills would meet the new terms, yet the contract stays ACTIVE at 2 because it keeps
        // its accepted target of ten.
        assertEquals(new ContractService.View(JobBoardMenu.ACTIVE, 2, 0), view(game, ZOMBIES));
    }

    @Test
    void contractStateSurvivesARestart() throws Exception {
        Game game = atBoard(new Game());
        game.run("press Accept");
        kill(game, "minecraft:zombie", 3);
        // restart must bring back both the ACTIVE state and the progress of 3.
        game.run("restart");
        assertEquals(new ContractService.View(JobBoardMenu.ACTIVE, 3, 0), view(game, ZOMBIES));
    }

    @Test
    void teamMatesShareLedgerAndMerchantAccountAndNoTeamIsRefused() throws Exception {
        // The host accepts. A second player then joins, is put on the host's team and receives
        // five gold.
        Game game = atBoard(new Game(Path.of("examples/datapack"), true));
        game.run("press Accept", "close", "join Bob", "team Player", "give new_coins:goldcoin 5");
        // The second player's single kill must count toward the host's contract.
        kill(game, "minecraft:zombie", 1);
        int merchant = game.spawn("new_coins:currency_merchant");
        // The second player buys row 4, the diamond, and the harness then switches back to the
        // host.
        game.run("interact " + merchant, "tick", "press 4", "press Buy", "close", "join Player");
        assertEquals(new ContractService.View(JobBoardMenu.ACTIVE, 1, 0), view(game, ZOMBIES));
        game.run("interact " + merchant, "tick");
        // Offer 1 is the diamond, which ShopTest shows stocked at 3. Seeing 2 left means the
        // second player's purchase came from an account shared with the host.
        assertEquals(2, game.clientMenu().shopOffers().get(1).remaining());
        // team with no name leaves the second player without a team, and their new board must then
        // refuse to open.
        game.run("close", "join Bob", "team", "give new_coins:job_board");
        assertTrue(game.run("select 1", "use").contains("[Bob] Contracts unavailable: no team found."));
    }
}
