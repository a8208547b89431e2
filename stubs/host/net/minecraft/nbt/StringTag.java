// Stand-in for Minecraft 1.20.1's StringTag (stubs/, not the real class).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public Tag m_6426_() { return this; }

    @Override
    public byte m_7060_() { return 8; }

    @Override
    public String toString() { return Tag.quote(value); }
}
