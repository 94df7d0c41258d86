// Stand-in for Minecraft's ServerPlayer: opens menus on both sides, since one process plays the server and the client.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    /** The client side of this player, played by the same process. */
    public LocalPlayer client;
    /** What displayClientMessage showed, for the host to print. */
    public final List<String> messages = new ArrayList<>();
    private int containerCounter;
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu remote = client.containerMenu;
            if (remote.containerId == menu.containerId) remote.setData(id, (short) value);
        }

        // The menu argument is ignored and only the player's own inventory slots are copied, while
        // the game sends every slot of that menu plus the carried item.
        @Override public void sendInventory(AbstractContainerMenu menu) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++)
                client.getInventory().setItem(slot, getInventory().getItem(slot).copy());
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, uuid, name);
        this.server = server;
        inventoryMenu.setSynchronizer(synchronizer);
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean isFakePlayer() { return false; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override public void displayClientMessage(Component message, boolean overlay) { messages.add(message.getString()); }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess(), ConnectionType.NEOFORGE);
        extraData.accept(buffer);
        containerMenu = menu;
        menu.setSynchronizer(synchronizer);
        // The client side is opened by a direct call in this process, where the game sends the
        // menu and its extra data over the network.
        client.openMenu(menu.getType(), containerCounter, provider.getDisplayName(), buffer);
        menu.sendAllDataToRemote();
        return OptionalInt.of(containerCounter);
    }

    @Override public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
        client.closeMenu();
    }

    @Override public void tick() {
        super.tick();
        AbstractContainerMenu open = containerMenu;
        open.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
        // A menu closed during this tick: the inventory menu takes over the syncing at once.
        if (containerMenu != open) inventoryMenu.broadcastChanges();
    }
}
