// Stand-in for Minecraft's server: the overworld and the nether, players, advancements, ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Thread thread = Thread.currentThread();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        for (ResourceKey<Level> key : new ResourceKey[]{Level.OVERWORLD, Level.NETHER})
            levels.put(key, new ServerLevel(this, key, new DimensionDataStorage(
                    worldFolder.resolve(key.location().getPath()).resolve("data"), registryAccess)));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        // Only the Post event fires here; with NeoForge the game also posts ServerTickEvent.Pre
        // before the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
