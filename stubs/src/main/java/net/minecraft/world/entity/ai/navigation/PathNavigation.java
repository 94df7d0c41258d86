// Stand-in for Minecraft's PathNavigation: walks straight toward the target on flat ground.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    private final Mob mob;
    private double targetX, targetZ, speed;
    private boolean moving;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always returns true and ignores y; the game returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        targetX = x;
        targetZ = z;
        this.speed = speed;
        moving = true;
        return true;
    }

    public void stop() { moving = false; }

    public boolean isDone() { return !moving; }

    public void tick() {
        if (!moving) return;
        double dx = targetX - mob.getX(), dz = targetZ - mob.getZ(), distance = Math.sqrt(dx * dx + dz * dz);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed;
        if (distance <= step) {
            mob.setPos(targetX, mob.getY(), targetZ);
            moving = false;
        } else {
            mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
        }
    }
}
