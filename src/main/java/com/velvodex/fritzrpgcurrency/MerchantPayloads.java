/*
 * Defines the merchant screen's two packets with hand-written codecs. Buy carries a menu id, the
 * revision the client was shown and an offer index to the server. Sync carries the menu id, the
 * revision, a tick countdown and the offer rows to the client. Each handler acts only when the
 * player's open menu is a CurrencyMenu with the packet's containerId, so packets for a replaced
 * menu are dropped. Decoding range-checks every number through bound and caps each encoded item
 * stack at MAX_STACK_BYTES.
 */
package com.velvodex.fritzrpgcurrency;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MerchantPayloads {
    /**
     * Byte budget for one encoded ItemStack, checked by boundedStack and on every stack that Sync
     * writes or reads.
     */
    public static final int MAX_STACK_BYTES = 2048;
    private MerchantPayloads() {}

    /**
     * Sizes a stack by encoding it into a throwaway buffer with the given registries, exactly as
     * Sync would write it; true means it fits. The finally block releases the buffer even when
     * encoding throws.
     */
    static boolean boundedStack(ItemStack stack, RegistryAccess registries) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries, ConnectionType.NEOFORGE);
        try { ItemStack.STREAM_CODEC.encode(buffer, stack); return buffer.writerIndex() <= MAX_STACK_BYTES; }
        finally { buffer.release(); }
    }

    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1.3.0");
        // Server side: purchaseShopOffer gets the index and revision as sent, and only for the
        // menu the Buy was made for.
        registrar.playToServer(Buy.TYPE, Buy.CODEC, (payload, context) -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.containerMenu instanceof CurrencyMenu menu
                    && menu.containerId == payload.menuId) menu.purchaseShopOffer(serverPlayer, payload.index, payload.revision);
        });
        registrar.playToClient(Sync.TYPE, Sync.CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof CurrencyMenu currencyMenu && currencyMenu.containerId == payload.menuId)
                currencyMenu.acceptShopSnapshot(payload.revision, payload.ticksRemaining, payload.offers);
        });
    }

    /**
     * Inclusive range check that returns the value or throws, failing the whole packet: bound(101,
     * 0, 100) throws, while bound(100, 0, 100) returns 100.
     */
    private static int bound(int value, int minimum, int maximum) {
        if (value < minimum || value > maximum) throw new IllegalArgumentException("Invalid merchant network value");
        return value;
    }

    public record Buy(int menuId, UUID revision, int index) implements CustomPacketPayload {
        public static final Type<Buy> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("new_coins", "merchant_buy"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Buy> CODEC = new StreamCodec<>() {
            @Override public Buy decode(RegistryFriendlyByteBuf buf) {
                // Read order matches encode. The index limit 275 is MAX_OFFERS - 1 (256 buy plus
                // 20 sell rows), the last slot a Sync list has.
                return new Buy(bound(buf.readVarInt(), 0, 100), buf.readUUID(), bound(buf.readVarInt(), 0, 275));
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, Buy value) {
                buf.writeVarInt(value.menuId); buf.writeUUID(value.revision); buf.writeVarInt(value.index);
            }
        };
        @Override public Type<Buy> type() { return TYPE; }
    }

    public record Sync(int menuId, UUID revision, int ticksRemaining, List<MerchantService.View> offers) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("new_coins", "merchant_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = new StreamCodec<>() {
            @Override public Sync decode(RegistryFriendlyByteBuf buf) {
                int id = bound(buf.readVarInt(), 0, 100);
                UUID revision = buf.readUUID();
                int ticks = bound(buf.readVarInt(), 0, 144_000);
                int count = bound(buf.readVarInt(), 0, MerchantService.MAX_OFFERS);
                List<MerchantService.View> offers = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // The length caps 128, 64 and 32 match those used by encode; a longer string
                    // makes readUtf throw.
                    String offerId = buf.readUtf(128);
                    String title = buf.readUtf(64);
                    String category = buf.readUtf(32);
                    // Stack size is how far the reader moved while decoding it.
                    int before = buf.readerIndex();
                    ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                    if (buf.readerIndex() - before > MAX_STACK_BYTES) throw new IllegalArgumentException("Merchant item stack exceeds wire limit");
                    int price = bound(buf.readVarInt(), 1, 1_000_000);
                    // Finite stock is at most 64.
                    int remaining = bound(buf.readVarInt(), MerchantService.UNLIMITED, 64);
                    boolean selling = buf.readBoolean();
                    // A buy row in category rare or legendary with unlimited stock fails the whole
                    // packet.
                    if (remaining < 0 && !selling && (category.equals("rare") || category.equals("legendary"))) {
                        throw new IllegalArgumentException("Rare/legendary retail rows cannot have unlimited stock");
                    }
                    offers.add(new MerchantService.View(offerId, title, category, result, price, remaining, selling));
                }
                return new Sync(id, revision, ticks, List.copyOf(offers));
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, Sync value) {
                // The count is checked before anything is written.
                bound(value.offers.size(), 0, MerchantService.MAX_OFFERS);
                buf.writeVarInt(value.menuId); buf.writeUUID(value.revision); buf.writeVarInt(value.ticksRemaining); buf.writeVarInt(value.offers.size());
                for (MerchantService.View offer : value.offers) {
                    buf.writeUtf(offer.id(), 128); buf.writeUtf(offer.title(), 64); buf.writeUtf(offer.category(), 32);
                    // Same size test as in decode, measured from the writer index.
                    int before = buf.writerIndex();
                    ItemStack.STREAM_CODEC.encode(buf, offer.result());
                    if (buf.writerIndex() - before > MAX_STACK_BYTES) throw new IllegalArgumentException("Merchant item stack exceeds wire limit");
                    buf.writeVarInt(offer.priceGroats()); buf.writeVarInt(offer.remaining()); buf.writeBoolean(offer.selling());
                }
            }
        };
        @Override public Type<Sync> type() { return TYPE; }
    }
}
