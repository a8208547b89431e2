// Stand-in for Minecraft 1.20.1's numeric NBT tags (byte, short, int, long, float, double) in one typed class (stubs/).
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private static final String SUFFIX = "bs Lfd";
    private final Number value;
    private final byte id;

    private NumericTag(Number value, int id) {
        this.value = value;
        this.id = (byte) id;
    }

    /** Keeps the Java type of the value: Byte, Short, Integer, Long, Float or Double. */
    public static NumericTag of(Number value) {
        int id = value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3
                : value instanceof Long ? 4 : value instanceof Float ? 5 : value instanceof Double ? 6 : 0;
        if (id == 0) throw new IllegalArgumentException("Not an NBT number: " + value);
        return new NumericTag(value, id);
    }

    public Number value() { return value; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public byte m_7060_() { return id; }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value.equals(value);
    }

    @Override
    public int hashCode() { return value.hashCode() * 31 + id; }

    @Override
    public String toString() { return value + SUFFIX.substring(id - 1, id).trim(); }
}
