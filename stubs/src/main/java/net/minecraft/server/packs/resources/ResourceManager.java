// Stand-in for Minecraft's ResourceManager: data packs are folders (the mod's resources, then a datapack folder) holding data/.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) { this.packs = packs; }

    /** Later packs replace earlier ones' files of the same id; a file that is not valid JSON is logged and skipped. */
    public Map<ResourceLocation, JsonElement> listJson(String directory) {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path root = namespace.resolve(directory);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = root.relativize(file).toString().replace('\\', '/');
                            // A file name with characters an id does not allow throws here and
                            // ends the whole listing, while the game logs such a file and skips
                            // it.
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - 5));
                            try {
                                found.put(id, JsonParser.parseString(Files.readString(file)));
                            } catch (RuntimeException e) {
                                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, file, e);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
