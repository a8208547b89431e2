// Stand-in for Minecraft 1.7.10's TileEntity (stubs/legacy).
package net.minecraft.tileentity;

public class TileEntity {
    public boolean dirty;

    public void func_70296_d() { dirty = true; }
}
