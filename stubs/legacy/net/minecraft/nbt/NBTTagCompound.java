// Stand-in for Minecraft 1.7.10's NBTTagCompound as plain Java values (stubs/legacy).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NBTTagCompound extends LinkedHashMap<String, Object> {
    public int getInt(String key) { return get(key) instanceof Number n ? n.intValue() : 0; }

    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        forEach((key, value) -> copy.put(key, copy(value)));
        return copy;
    }

    private static Object copy(Object value) {
        if (value instanceof NBTTagCompound tag) return tag.copy();
        if (value instanceof int[] ints) return ints.clone();
        // Other values, byte[] included, are shared by both copies, though Minecraft's copy clones
        // byte arrays too.
        if (!(value instanceof List<?> list)) return value;
        List<Object> copy = new ArrayList<>();
        for (Object o : list) copy.add(copy(o));
        return copy;
    }
}
