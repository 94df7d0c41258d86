// Stand-in for Minecraft's SimpleJsonResourceReloadListener: every data/<ns>/<directory>/**/*.json file by id.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Holds the directory but reads it without a preparation step: reload passes every JSON file under
 * it straight to apply, synchronously, with a no-op profiler.
 */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final String directory;

    /**
     * The Gson argument is ignored here, unlike the game, which parses the files with it.
     */
    protected SimpleJsonResourceReloadListener(Gson gson, String directory) { this.directory = directory; }

    @Override public void reload(ResourceManager resources) { apply(resources.listJson(directory), resources, ProfilerFiller.EMPTY); }

    protected abstract void apply(Map<ResourceLocation, JsonElement> data, ResourceManager resources, ProfilerFiller profiler);
}
