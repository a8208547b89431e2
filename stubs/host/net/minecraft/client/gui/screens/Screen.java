// Stand-in for Minecraft 1.20.1's Screen (stubs/, not the real class): only its size; nothing is drawn.
package net.minecraft.client.gui.screens;

public class Screen {
    public int f_96543_ = 480; // width
    public int f_96544_ = 270; // height
}
