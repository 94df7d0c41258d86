// Stand-in for Minecraft's ClientLevel: one process plays both sides, so it mirrors the server level of its dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel mirror;

    public ClientLevel(ServerLevel mirror) {
        super(mirror.dimension(), true);
        this.mirror = mirror;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return mirror.getBlockState(pos); }
    @Override public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return false; }
    @Override public Entity getEntity(int id) { return mirror.getEntity(id); }
    @Override public boolean addFreshEntity(Entity entity) { return false; }
}
