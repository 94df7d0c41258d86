// Stand-in for Minecraft's AdvancementProgress: done or not.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() { return done; }
    public void grant() { done = true; }
}
