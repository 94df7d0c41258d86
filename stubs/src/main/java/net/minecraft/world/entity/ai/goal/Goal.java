// Stand-in for Minecraft's Goal: started when it can be used.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public void start() {}
}
