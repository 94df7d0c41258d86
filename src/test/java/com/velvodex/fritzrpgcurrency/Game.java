/*
 * Test helper that starts a Host with a datapack and an empty world folder under target, then
 * drives it with text commands. run joins the output of each command line. spawn reads an entity
 * number from that output, and screen and assertScreenHas check the rendered text. The remaining
 * methods read the host player's inventory: single slots, item totals, loose coin counts by tier,
 * and a pouch's stored amounts.
 */
package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.Host;

/**
 * A fresh server with the mod loaded, driven through the launcher's verbs.
 */
final class Game {
    final Host host;

    Game(Path datapack, boolean ftbTeams) throws Exception {
        // Each Game gets its own new temporary world folder, and target is created if missing.
        host = new Host(datapack, ftbTeams, Files.createTempDirectory(Files.createDirectories(Path.of("target")), "world"));
    }

    Game() throws Exception {
        // Defaults to the example datapack with FTB Teams off.
        this(Path.of("examples/datapack"), false);
    }

    /** A datapack folder holding the given files, path to content. */
    static Path datapack(String... pathsAndContents) throws Exception {
        Path root = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "datapack");
        // Arguments come in pairs of relative path then content. An odd count fails on the last,
        // unpaired path.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path file = root.resolve(pathsAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndContents[i + 1]);
        }
        return root;
    }

    CurrencyMenu clientMenu() {
        return (CurrencyMenu) host.client().player.containerMenu;
    }

    String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        // Each command's output is followed by one newline, in the order the lines were given.
        for (String line : lines) out.append(host.command(line)).append('\n');
        return out.toString();
    }

    /** Spawns an entity two blocks from the player and returns its number. */
    int spawn(String type) throws Exception {
        String out = run("spawn " + type + " 2.5 1 0.5");
        // Takes the text between the first '#' and the first " at". For output containing "#12
        // at", this gives 12.
        return Integer.parseInt(out.substring(out.indexOf('#') + 1, out.indexOf(" at")));
    }

    String screen() throws Exception {
        return run("screen");
    }

    void assertScreenHas(String... texts) throws Exception {
        String frame = screen();
        for (String text : texts) assertTrue(frame.contains(text), () -> "missing " + text + " in\n" + frame);
    }

    ItemStack slot(int slot) {
        return host.player().getInventory().getItem(slot);
    }

    int count(Item item) {
        int count = 0;
        // Slots 0 to 40 cover the main inventory, the armor slots and the offhand at 40.
        for (int slot = 0; slot < 41; slot++) if (slot(slot).is(item)) count += slot(slot).getCount();
        return count;
    }

    /** Loose coins of each tier, pouches left out. */
    int[] loose() {
        // Index is the coin tier from 0 to 3. tier gives a negative value for anything else, and
        // those stacks are skipped.
        int[] counts = new int[4];
        for (int slot = 0; slot < 41; slot++) {
            int tier = CurrencyTransactions.tier(slot(slot));
            if (tier >= 0) counts[tier] += slot(slot).getCount();
        }
        return counts;
    }

    CoinAmounts pouch(int slot) {
        return CurrencyTransactions.amounts(slot(slot));
    }
}
