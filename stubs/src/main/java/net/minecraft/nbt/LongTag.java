// Stand-in for Minecraft's net.minecraft.nbt.LongTag: only what CompoundTag and NbtIo need.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    @Override public byte getId() { return TAG_LONG; }

    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
