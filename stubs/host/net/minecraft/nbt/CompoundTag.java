// Stand-in for Minecraft 1.20.1's CompoundTag (stubs/, not the real class); typed values, copy, equality, SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Keys keep insertion order here because of the LinkedHashMap, while the game's CompoundTag holds
 * a HashMap. The put with a Tag returns nothing in this stub, where the game's returns the
 * replaced tag.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void m_128365_(String key, Tag value) { tags.put(key, value); }

    public void m_128379_(String key, boolean value) { put(key, (byte) (value ? 1 : 0)); }

    public void m_128405_(String key, int value) { put(key, value); }

    public void m_128350_(String key, float value) { put(key, value); }

    public void m_128359_(String key, String value) { tags.put(key, new StringTag(value)); }

    private void put(String key, Number value) { tags.put(key, NumericTag.of(value)); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public Set<String> m_128431_() { return tags.keySet(); }

    public void remove(String key) { tags.remove(key); }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    public int m_128451_(String key) { return number(key).intValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag tag ? tag.value() : 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag tag ? tag.value() : ""; }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList: empty unless the key holds a list of the given element type. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type) ? list : new ListTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public byte m_7060_() { return 10; }

    @Override
    public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(entry -> (entry.getKey().matches("[A-Za-z0-9._+-]+") ? entry.getKey() : Tag.quote(entry.getKey()))
                        + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
