// Stand-in for Minecraft 1.20.1's Direction (stubs/, not the real enum).
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int x;
    final int y;
    final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** from3DDataValue */
    public static Direction m_122376_(int value) { return values()[Math.abs(value % 6)]; }

    /** get3DDataValue */
    public int m_122411_() { return ordinal(); }

    /** getOpposite */
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
}
