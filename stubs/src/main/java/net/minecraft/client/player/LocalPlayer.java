// Stand-in for Minecraft's LocalPlayer: the client side of a ServerPlayer in the same process.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final Minecraft minecraft;
    public final ServerPlayer serverSide;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverSide) {
        super(level, serverSide.getUUID(), serverSide.getName().getString());
        this.minecraft = minecraft;
        this.serverSide = serverSide;
    }

    /** The server opened a menu: build the client menu from its buffer and show its screen. */
    public void openMenu(MenuType<?> type, int id, Component title, RegistryFriendlyByteBuf buffer) {
        AbstractContainerMenu menu = type.create(id, getInventory(), buffer);
        containerMenu = menu;
        minecraft.setScreen(MenuScreens.create(type, menu, getInventory(), title));
    }

    public void closeMenu() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }

    /** Closing on the client tells the server, as the game's close packet does. */
    @Override public void closeContainer() { serverSide.closeContainer(); }
}
