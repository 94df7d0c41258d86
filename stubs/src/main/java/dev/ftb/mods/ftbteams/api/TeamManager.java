// Stand-in for the FTB Teams TeamManager.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    MinecraftServer getServer();

    Optional<Team> getTeamForPlayer(ServerPlayer player);
}
