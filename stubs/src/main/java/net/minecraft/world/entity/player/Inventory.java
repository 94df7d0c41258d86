// Stand-in for Minecraft's player inventory: 41 slots (0-35 main, 36-39 armour, 40 offhand).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public int selected;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void setChanged() {}
    public ItemStack getSelected() { return items[selected]; }

    /** Merges into matching stacks of slots 0-35, then fills empty ones; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        // Unlike the game, which tries the selected and offhand slots first, this scans only main
        // slots 0-35 in order.
        for (int pass = 0; pass < 2; pass++)
            for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
                if (pass == 0 && !items[slot].isEmpty() && ItemStack.isSameItemSameComponents(items[slot], stack)) {
                    int added = Math.min(stack.getCount(), items[slot].getMaxStackSize() - items[slot].getCount());
                    items[slot].grow(Math.max(0, added));
                    stack.shrink(Math.max(0, added));
                } else if (pass == 1 && items[slot].isEmpty()) {
                    items[slot] = stack.split(stack.getMaxStackSize());
                }
            }
        return stack.isEmpty();
    }
}
