// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only what the mod calls; wraps a netty buffer and
// writes the game's wire forms (varints, length-prefixed UTF-8) with its limits.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The game's class extends netty's ByteBuf, while this one only wraps it, so no other ByteBuf
 * method can be called through it.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new WireException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING);
    }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes < 0 || bytes > maxLength * 3) throw new WireException("String of " + bytes + " bytes is longer than allowed (" + maxLength * 3 + ")");
        if (bytes > source.readableBytes()) throw new WireException("String of " + bytes + " bytes with only " + source.readableBytes() + " left");
        String s = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
        source.skipBytes(bytes);
        if (s.length() > maxLength) throw new WireException("String of " + s.length() + " chars is longer than allowed (" + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new WireException("String of " + s.length() + " chars is longer than allowed (" + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new WireException("String of " + bytes.length + " bytes is longer than allowed (" + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readerIndex() {
        return source.readerIndex();
    }

    public int writerIndex() {
        return source.writerIndex();
    }

    public boolean release() {
        return source.release();
    }

    /** A malformed or oversized value on the wire (the game uses netty's Encoder/DecoderException). */
    public static class WireException extends RuntimeException {
        public WireException(String message) {
            super(message);
        }
    }
}
