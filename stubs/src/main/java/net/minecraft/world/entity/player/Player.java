// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int totalExperience;
    private final Inventory inventory = new Inventory(this);
    private final String name;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(40); }
    /**
     * Always false here; in the game each player subclass reports its own game mode.
     */
    public boolean isSpectator() { return false; }
    /**
     * Only raises totalExperience; the game also updates level, progress and score.
     */
    public void giveExperiencePoints(int points) { totalExperience += points; }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public void displayClientMessage(Component message, boolean overlay) {}
    @Override public Component getName() { return Component.literal(name); }
}
