// Stand-in for Minecraft's ContainerSynchronizer: how a server menu reaches its client copy.
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
    /** Data slots travel as 16-bit values, as in the game. */
    void sendDataChange(AbstractContainerMenu menu, int id, int value);

    void sendInventory(AbstractContainerMenu menu);
}
