// Stand-in for NeoForge's PacketDistributor: encodes each payload into a real buffer, decodes it, and runs the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Encodes and decodes each payload through a new buffer and runs the receiving side's handler
 * before returning, whereas the game sends the packet over the connection and handles it later.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = Minecraft.getInstance().player.serverSide;
        deliver(PayloadRegistrar.TO_SERVER, player, payload);
        for (CustomPacketPayload other : payloads) deliver(PayloadRegistrar.TO_SERVER, player, other);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(PayloadRegistrar.TO_CLIENT, player.client, payload);
        for (CustomPacketPayload other : payloads) deliver(PayloadRegistrar.TO_CLIENT, player.client, other);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> registered, Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registered.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        ServerPlayer serverSide = receiver instanceof LocalPlayer local ? local.serverSide : (ServerPlayer) receiver;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverSide.getServer().registryAccess(), ConnectionType.NEOFORGE);
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec();
        try {
            codec.encode(buffer, (T) payload);
            T decoded = codec.decode(buffer);
            registration.handler().handle(decoded, () -> receiver);
        } finally {
            buffer.release();
        }
    }
}
