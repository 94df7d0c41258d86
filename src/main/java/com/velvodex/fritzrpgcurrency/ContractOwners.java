/*
 * Maps a player to an owner key string. When the ftbteams mod is absent, the key is "player:" plus
 * the player UUID. Otherwise it is "ftbteam:" plus the UUID of the player's team, looked up by
 * reflection. An empty result means no owner could be determined.
 */
package com.velvodex.fritzrpgcurrency;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class ContractOwners {
    /**
     * The methods are resolved once on first use and then reused. After any reflective, runtime or
     * linkage error, failed stays true for the life of the process, so later calls return empty
     * without retrying.
     */
    private static Methods methods;
    private static boolean failed;

    private ContractOwners() {}

    private record Methods(Method api, Method loaded, Method manager, Method server,
                           Method team, Method valid, Method id) {}

    public static Optional<String> owner(ServerPlayer player) {
        if (!ModList.get().isLoaded("ftbteams")) {
            return Optional.of("player:" + player.getUUID());
        }
        if (failed) {
            return Optional.empty();
        }
        try {
            if (methods == null) {
                Class<?> api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                Class<?> apiInterface = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
                Class<?> manager = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
                Class<?> team = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                methods = new Methods(api.getMethod("api"), apiInterface.getMethod("isManagerLoaded"),
                    apiInterface.getMethod("getManager"), manager.getMethod("getServer"),
                    manager.getMethod("getTeamForPlayer", ServerPlayer.class),
                    team.getMethod("isValid"), team.getMethod("getId"));
            }
            Object api = methods.api.invoke(null);
            // Returns empty while the team manager is not loaded, without setting failed, so a
            // later call can still succeed.
            if (!Boolean.TRUE.equals(methods.loaded.invoke(api))) {
                return Optional.empty();
            }
            Object manager = methods.manager.invoke(api);
            // The identity comparison rejects a manager bound to a different server instance than
            // the player's.
            if (methods.server.invoke(manager) != player.getServer()) {
                return Optional.empty();
            }
            Object found = methods.team.invoke(manager, player);
            // Returns empty when the player has no team, when the team reports itself invalid, or
            // when the lookup returns something other than an Optional.
            if (!(found instanceof Optional<?> team) || team.isEmpty()
                || !Boolean.TRUE.equals(methods.valid.invoke(team.get()))) {
                return Optional.empty();
            }
            Object id = methods.id.invoke(team.get());
            return id instanceof UUID uuid ? Optional.of("ftbteam:" + uuid) : Optional.empty();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            failed = true;
            LogUtils.getLogger().error("FTB team integration failed; currency contracts disabled rather than using a personal ledger", ex);
            return Optional.empty();
        }
    }
}
