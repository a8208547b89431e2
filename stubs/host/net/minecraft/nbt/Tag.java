// Stand-in for Minecraft 1.20.1's NBT Tag (stubs/, not the real class); toString() gives SNBT.
package net.minecraft.nbt;

public interface Tag {
    /** copy */
    Tag m_6426_();

    /** getId: 1 byte .. 6 double, 8 string, 9 list, 10 compound */
    byte m_7060_();

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
