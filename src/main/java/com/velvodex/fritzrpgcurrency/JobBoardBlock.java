package com.velvodex.fritzrpgcurrency;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A placed job board. Right-clicking it opens the first page of the contract catalog.
 */
public final class JobBoardBlock extends Block {
    public JobBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Slot -1 is never read for a placed board; the menu checks the block at pos instead.
        if (player instanceof ServerPlayer serverPlayer) JobBoardMenu.open(serverPlayer, 0, new JobBoardMenu.Access(pos, -1));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
