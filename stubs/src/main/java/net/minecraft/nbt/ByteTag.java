// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only what CompoundTag and NbtIo need.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return TAG_BYTE; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
