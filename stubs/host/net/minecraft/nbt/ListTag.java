// Stand-in for Minecraft 1.20.1's ListTag (stubs/, not the real class).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

public final class ListTag extends ArrayList<Tag> implements Tag {
    /** getCompound: an empty compound when the entry is none. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The type of the entries, 0 when empty. */
    public int elementType() { return isEmpty() ? 0 : get(0).m_7060_(); }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }

    @Override
    public byte m_7060_() { return 9; }

    @Override
    public String toString() { return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
