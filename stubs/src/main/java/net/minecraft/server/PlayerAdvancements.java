// Stand-in for Minecraft's PlayerAdvancements.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, key -> new AdvancementProgress());
    }

    /**
     * The criterion is ignored and true is always returned; the game returns false when nothing
     * was granted.
     */
    public boolean award(AdvancementHolder holder, String criterion) {
        getOrStartProgress(holder).grant();
        return true;
    }
}
