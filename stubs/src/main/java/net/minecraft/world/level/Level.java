// Stand-in for Minecraft's Level: blocks and entities of one dimension.
package net.minecraft.world.level;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public final boolean isClientSide;
    /** Seeded, so a run of the stand-in repeats itself. */
    public final Random random = new Random(1);
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Every position counts as loaded; Minecraft answers true only for loaded chunks.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public MinecraftServer getServer() { return null; }

    public abstract BlockState getBlockState(BlockPos pos);
    public abstract boolean setBlockAndUpdate(BlockPos pos, BlockState state);
    public abstract Entity getEntity(int id);
    public abstract boolean addFreshEntity(Entity entity);
}
