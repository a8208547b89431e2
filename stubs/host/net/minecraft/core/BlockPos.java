// Stand-in for Minecraft 1.20.1's BlockPos (stubs/, not the real class).
package net.minecraft.core;

public record BlockPos(int m_123341_, int m_123342_, int m_123343_) {
    /** relative */
    public BlockPos m_121945_(Direction direction) {
        return new BlockPos(m_123341_ + direction.x, m_123342_ + direction.y, m_123343_ + direction.z);
    }

    @Override
    public String toString() { return "[" + m_123341_ + ", " + m_123342_ + ", " + m_123343_ + "]"; }
}
