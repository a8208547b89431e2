// Stand-in for Diegesis's StationState (stubs/, not the real class): the synced state tag of a station.
package com.pockyl.diegesis.api.state;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

public final class StationState {
    /** The top-level keys that were added, changed or removed. */
    public record Changes(Set<String> keys) { }

    private final Consumer<Changes> listener;
    private CompoundTag data = new CompoundTag();

    public StationState(Consumer<Changes> listener) { this.listener = listener; }

    public CompoundTag data() { return data; }

    /** Stores a copy; listeners hear about it only when something differs. */
    public void setData(CompoundTag next) {
        Set<String> keys = new LinkedHashSet<>(data.m_128431_());
        keys.addAll(next.m_128431_());
        keys.removeIf(key -> Objects.equals(data.get(key), next.get(key)));
        if (keys.isEmpty()) return;
        data = next.m_6426_();
        listener.accept(new Changes(Collections.unmodifiableSet(keys)));
    }
}
