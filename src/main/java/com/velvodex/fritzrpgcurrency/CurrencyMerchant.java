/*
 * Defines a wandering, non-despawning mob whose right-click opens CurrencyMenu on the server,
 * bound to this merchant. It floats, looks at nearby players and strolls. On each server AI step
 * it stops its navigation if any online player has a CurrencyMenu open that uses this merchant.
 */
package com.velvodex.fritzrpgcurrency;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Right-clicking opens CurrencyMenu in merchant mode. The merchant stands still while any player
 * trades with it.
 */
public final class CurrencyMerchant extends PathfinderMob {
    public CurrencyMerchant(EntityType<? extends CurrencyMerchant> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // Strolling moves at 0.6 times this 0.25 base speed.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers are higher priority: floating comes before looking, and looking before
        // strolling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.6D));
    }

    /**
     * Scans every online player, and runs once per AI step, so its cost grows with the player
     * count.
     */
    private boolean trading() {
        return getServer() != null && getServer().getPlayerList().getPlayers().stream()
                .anyMatch(player -> player.containerMenu instanceof CurrencyMenu menu && menu.usesMerchant(this));
    }

    @Override
    protected void customServerAiStep() {
        // The stop is repeated each step because the stroll goal can start a new path.
        if (trading()) getNavigation().stop();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never removed for being far from players.
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide && player instanceof ServerPlayer serverPlayer) {
            // CurrencyMenu.fromNetwork reads -1 for no pouch, then this merchant's entity id.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new CurrencyMenu(id, inventory, -1, this),
                    getName()), buf -> {
                buf.writeInt(-1);
                buf.writeInt(getId());
            });
        }
        // SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
