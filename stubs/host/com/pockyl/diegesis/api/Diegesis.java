// Stand-in for Diegesis's Diegesis entry point (stubs/, not the real class): station registry plus a host driver.
package com.pockyl.diegesis.api;

import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.station.StationContext;
import com.pockyl.diegesis.api.station.StationType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Diegesis {
    private static final Map<ResourceLocation, StationType> TYPES = new LinkedHashMap<>();
    private static final Map<Key, StationContext> STATIONS = new LinkedHashMap<>();
    private static final Map<ServerPlayer, StationContext> OPEN = new LinkedHashMap<>();

    private record Key(StationType type, Level level, BlockPos anchor) { }

    private Diegesis() { }

    public static StationType.Builder station(ResourceLocation id) {
        return new StationType.Builder(id);
    }

    /** Used by StationType.Builder.register(); the same id again replaces the type. */
    public static StationType register(StationType type) {
        TYPES.put(type.id(), type);
        return type;
    }

    // ---- host surface ----

    public static Map<ResourceLocation, StationType> stations() {
        return Collections.unmodifiableMap(TYPES);
    }

    /** The player uses the block at pos: opens the matching station, or empty when none matches or it is refused. */
    public static Optional<StationContext> use(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        for (StationType type : TYPES.values()) {
            Block block = type.block().get();
            if (block == null || !state.m_60713_(block) || !type.when().test(state)) continue;
            if (!type.openWhen().test(player, pos, state)) continue;
            BlockPos anchor = type.anchor().at(level, pos, state);
            StationContext station = STATIONS.computeIfAbsent(new Key(type, level, anchor),
                    key -> new StationContext(type, level, anchor));
            if (OPEN.get(player) == station) return Optional.of(station);
            if (type.exclusive() && OPEN.containsValue(station)) return Optional.empty();
            close(player);
            OPEN.put(player, station);
            station.logic().onOpen(station, player);
            DiegesisClient.open(station, player);
            return Optional.of(station);
        }
        return Optional.empty();
    }

    /** Advances the level's game time by one tick, then ticks every open station in that level. */
    public static void tick(Level level) {
        level.setGameTime(level.m_46467_() + 1);
        for (StationContext station : new LinkedHashSet<>(OPEN.values())) {
            if (station.level() == level) station.logic().tick(station);
        }
    }

    /** Closes what the player has open; false when nothing was. */
    public static boolean close(ServerPlayer player) {
        StationContext station = OPEN.remove(player);
        if (station == null) return false;
        station.logic().onClose(station, player);
        DiegesisClient.close(player);
        return true;
    }
}
