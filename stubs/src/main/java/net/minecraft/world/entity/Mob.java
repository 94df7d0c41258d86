// Stand-in for Minecraft's Mob: goals, navigation, right-click interaction and the despawn flag (nothing despawns here).
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Sets only max health and movement speed; the game's mob set holds more attributes.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    protected void registerGoals() {}

    protected void customServerAiStep() {}

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    public PathNavigation getNavigation() { return navigation; }

    /**
     * Has no despawn check, so removeWhenFarAway is never consulted, and calls customServerAiStep
     * before navigation, the reverse of the game's order.
     */
    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        goalSelector.tick();
        customServerAiStep();
        navigation.tick();
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
