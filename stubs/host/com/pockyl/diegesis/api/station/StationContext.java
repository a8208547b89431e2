// Stand-in for Diegesis's StationContext (stubs/, not the real class): one station instance at its anchor.
package com.pockyl.diegesis.api.station;

import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.state.StationState;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class StationContext {
    private final StationType type;
    private final Level level;
    private final BlockPos pos;
    private final StationState state;
    private final StationLogic logic;
    private final List<Effect> effects = new ArrayList<>();

    /** Host: an effect as it was sent. */
    public record Effect(ResourceLocation effect, String node, CompoundTag data) { }

    /** Host: made once per (type, level, anchor); asks the type's factory for its one logic. */
    public StationContext(StationType type, Level level, BlockPos pos) {
        this.type = type;
        this.level = level;
        this.pos = pos;
        this.state = new StationState(changes -> {
            for (StationView view : DiegesisClient.views()) {
                if (view.context() == this) view.behavior().onStateChanged(view, changes);
            }
        });
        this.logic = type.logic().apply(this);
    }

    public Level level() { return level; }

    public BlockPos pos() { return pos; }

    /** The block entity at the anchor, read live. */
    public @Nullable BlockEntity blockEntity() { return level.m_7702_(pos); }

    public StationState state() { return state; }

    /** Sends a one-off effect to every open client view of this station. */
    public void effect(ResourceLocation effect, String node, CompoundTag data) {
        effects.add(new Effect(effect, node, data.m_6426_()));
        for (StationView view : DiegesisClient.views()) {
            if (view.context() == this) view.behavior().onEffect(view, effect, node, data.m_6426_());
        }
    }

    // host
    public StationType type() { return type; }

    public StationLogic logic() { return logic; }

    public List<Effect> effects() { return effects; }
}
