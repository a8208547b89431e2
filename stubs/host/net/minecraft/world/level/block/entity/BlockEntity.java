// Stand-in for Minecraft 1.20.1's BlockEntity (stubs/, not the real class).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    @Nullable
    private Level level;
    private boolean removed;
    /** How often setChanged was called. */
    public int changes;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
    }

    public BlockPos m_58899_() { return pos; }

    @Nullable
    public Level m_58904_() { return level; }

    /** setLevel */
    public void m_142339_(Level level) { this.level = level; }

    /** isRemoved */
    public boolean m_58901_() { return removed; }

    /** setRemoved */
    public void m_7651_() { removed = true; }

    /** setChanged */
    public void m_6596_() { changes++; }
}
