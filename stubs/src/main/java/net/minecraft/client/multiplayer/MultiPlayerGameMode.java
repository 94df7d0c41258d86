// Stand-in for Minecraft's MultiPlayerGameMode: a menu button click reaches the server's menu as the game's packet would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = minecraft.player.serverSide;
        if (player.containerMenu.containerId == containerId && !player.isSpectator() && player.containerMenu.stillValid(player)
                && player.containerMenu.clickMenuButton(player, buttonId))
            player.containerMenu.broadcastChanges();
    }
}
