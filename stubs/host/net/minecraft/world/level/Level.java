// Stand-in for Minecraft 1.20.1's Level (stubs/, not the real class): block states, block entities, time, sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    /** Air: the state of every unset position. */
    public static final BlockState AIR = new Block().m_49966_();

    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final long[] time;
    /** Every sound played in this level, in order. */
    public final List<Sound> sounds;

    protected Level() {
        this(new HashMap<>(), new HashMap<>(), new long[1], new ArrayList<>());
    }

    /** A level over another one's world, as the client's view of the server's. */
    protected Level(Level shared) {
        this(shared.blocks, shared.blockEntities, shared.time, shared.sounds);
    }

    private Level(Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> entities, long[] time, List<Sound> sounds) {
        this.blocks = blocks;
        this.blockEntities = entities;
        this.time = time;
        this.sounds = sounds;
    }

    /** getGameTime */
    public long m_46467_() { return time[0]; }

    public void setGameTime(long gameTime) { time[0] = gameTime; }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }

    /** Sets a state; a block entity left at the position is removed. */
    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.m_7651_();
    }

    /** getBlockEntity */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.m_58899_(), entity);
        if (old != null && old != entity) old.m_7651_();
        entity.m_142339_(this);
    }

    /** playSound */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(pos, sound, source, volume, pitch));
    }

    public record Sound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
