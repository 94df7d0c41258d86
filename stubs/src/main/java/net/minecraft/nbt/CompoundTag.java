// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only what the mod calls. Getters give 0, "" or an
// empty tag for a missing key or one of another type, as the game does.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putInt(String key, int value) { tags.put(key, new IntTag(value)); }

    public void putLong(String key, long value) { tags.put(key, new LongTag(value)); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    private long number(String key) {
        Tag t = tags.get(key);
        return t instanceof IntTag i ? i.value() : t instanceof LongTag l ? l.value() : 0;
    }

    public int getInt(String key) { return (int) number(key); }

    public long getLong(String key) { return number(key); }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** A list whose elements are of another type reads as empty, as in the game. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.size() == 0 || l.elementType() == type) ? l : new ListTag();
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) { return tags.get(key) instanceof Tag t && t.getId() == type; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
}
