package com.velvodex.fritzrpgcurrency;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;

import standin.Host;

/**
 * A fresh server with the mod loaded, driven through the launcher's verbs.
 */
final class Game {
    final Host host;

    Game(boolean ftbTeams) throws Exception {
        host = new Host(Path.of("examples/datapack"), ftbTeams, Files.createTempDirectory("world"));
    }

    Game() throws Exception {
        this(false);
    }

    String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.command(line)).append('\n');
        return out.toString();
    }

    String screen() throws Exception {
        return run("screen");
    }

    void assertScreenHas(String text) throws Exception {
        String frame = screen();
        assertTrue(frame.contains(text), () -> "missing " + text + " in\n" + frame);
    }

    ItemStack slot(int slot) {
        return host.player().getInventory().getItem(slot);
    }

    int[] coins() {
        return CurrencyTransactions.totals(host.player().getInventory());
    }
}
