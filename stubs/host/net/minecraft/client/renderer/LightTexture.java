// Stand-in for Minecraft 1.20.1's LightTexture (stubs/, not the real class): packed light values only, nothing is drawn.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }

    public static int m_109883_(int packed) { return packed >> 4 & 0xF; }

    public static int m_109894_(int packed) { return packed >> 20 & 0xF; }
}
