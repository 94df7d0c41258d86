// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots synced to the client copy, shift-click moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    /**
     * Only stores the synchronizer; the game also sends all data to the client at once.
     */
    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndexes.add(i);
            remoteData.add(null);
        }
    }

    /** The client receives a data slot as the game sends it: a signed 16-bit value. */
    public void setData(int id, int value) { dataSources.get(id).set(dataIndexes.get(id), value); }

    public void broadcastChanges() { sync(false); }

    public void sendAllDataToRemote() { sync(true); }

    private void sync(boolean all) {
        if (synchronizer == null) return;
        for (int id = 0; id < dataSources.size(); id++) {
            int value = dataSources.get(id).get(dataIndexes.get(id));
            if (all || remoteData.get(id) == null || remoteData.get(id) != value) {
                remoteData.set(id, value);
                synchronizer.sendDataChange(this, id, value);
            }
        }
        // Sends the whole inventory on every sync; the game sends only slots that changed.
        synchronizer.sendInventory(this);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /**
     * Does nothing here; the game gives the carried stack back to the player.
     */
    public void removed(Player player) {}

    /** Merges into matching stacks first, then fills empty slots, in [start, end). */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        // Unlike the game, no per-slot stack limit is consulted; only the item's own maximum
        // applies.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int added = Math.min(stack.getCount(), stack.getMaxStackSize() - there.getCount());
                    if (added > 0) {
                        there.grow(added);
                        stack.shrink(added);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
