// Stand-in for Minecraft 1.20.1's Util (stubs/, not the real class): the millisecond clock, which the host can move on.
package net.minecraft;

public final class Util {
    private static long offset;

    private Util() {}

    /** getMillis */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L + offset; }

    /** Host side: lets time pass without waiting. */
    public static void advance(long millis) { offset += millis; }
}
