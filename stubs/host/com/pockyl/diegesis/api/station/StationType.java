// Stand-in for Diegesis's StationType (stubs/, not the real class): a registered station kind.
package com.pockyl.diegesis.api.station;

import com.pockyl.diegesis.api.Diegesis;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record StationType(ResourceLocation id, Supplier<Block> block, Predicate<BlockState> when, OpenTest openWhen,
                          Anchor anchor, Orientation orientation, boolean exclusive,
                          Function<StationContext, StationLogic> logic) {

    public enum Orientation { FACING, FIXED }

    @FunctionalInterface
    public interface OpenTest {
        boolean test(Player player, BlockPos pos, BlockState state);
    }

    @FunctionalInterface
    public interface Anchor {
        BlockPos at(Level level, BlockPos pos, BlockState state);
    }

    public static final class Builder {
        private final ResourceLocation id;
        private Supplier<Block> block = () -> null;
        private Predicate<BlockState> when = state -> true;
        private OpenTest openWhen = (player, pos, state) -> true;
        private Anchor anchor = (level, pos, state) -> pos;
        private Orientation orientation = Orientation.FACING;
        private boolean exclusive;
        private Function<StationContext, StationLogic> logic;

        public Builder(ResourceLocation id) { this.id = id; }

        public Builder block(Supplier<Block> block) { this.block = block; return this; }
        public Builder when(Predicate<BlockState> when) { this.when = when; return this; }
        public Builder openWhen(OpenTest openWhen) { this.openWhen = openWhen; return this; }
        public Builder anchor(Anchor anchor) { this.anchor = anchor; return this; }
        public Builder orientation(Orientation orientation) { this.orientation = orientation; return this; }
        public Builder exclusive() { this.exclusive = true; return this; }
        public Builder logic(Function<StationContext, StationLogic> logic) { this.logic = logic; return this; }

        public StationType register() {
            return Diegesis.register(new StationType(id, block, when, openWhen, anchor, orientation, exclusive, logic));
        }
    }
}
