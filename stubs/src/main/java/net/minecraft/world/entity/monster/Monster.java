// Stand-in for Minecraft's hostile mobs (zombie, skeleton): they only wander.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    /**
     * The game's zombies and skeletons register many goals beyond this stroll.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 1.0D)); }
}
