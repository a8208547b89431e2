// Stand-in for Minecraft 1.20.1's OverlayTexture (stubs/, not the real class): only the "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 655360;
}
