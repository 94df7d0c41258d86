// Stand-in for Minecraft's LookAtPlayerGoal: looking is not simulated.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> target, float distance) {}

    @Override public boolean canUse() { return false; }
}
