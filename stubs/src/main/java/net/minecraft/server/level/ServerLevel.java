// Stand-in for Minecraft's ServerLevel: holds the blocks and entities, ticks them, and keeps saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override public MinecraftServer getServer() { return server; }
    public long getGameTime() { return gameTime; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as grass at y 0 and below and air above, a flat world in place of
        // the game's chunk data.
        return blocks.getOrDefault(pos, pos.getY() <= 0 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState());
    }

    @Override public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // The state is only stored: no neighbour updates or client sync happen, unlike the game.
        blocks.put(pos.immutable(), state);
        return true;
    }

    @Override public Entity getEntity(int id) { return entities.get(id); }

    @Override public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isAlive()) entity.tick();
            if (!entity.isAlive()) entities.remove(entity.getId());
        }
    }
}
