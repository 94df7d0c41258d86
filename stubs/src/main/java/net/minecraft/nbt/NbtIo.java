// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: the game's uncompressed binary form (type, name, payload).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) payload(Tag.TAG_COMPOUND, in);
        }
    }

    private static Tag payload(int type, DataInput in) throws IOException {
        return switch (type) {
            case Tag.TAG_INT -> new IntTag(in.readInt());
            case Tag.TAG_LONG -> new LongTag(in.readLong());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                int element = in.readByte();
                for (int n = in.readInt(); n > 0; n--) list.add(payload(element, in));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) c.put(in.readUTF(), payload(t, in));
                yield c;
            }
            // Byte, short, float, double and array tags, which the game reads, are rejected here
            // as unknown types.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
