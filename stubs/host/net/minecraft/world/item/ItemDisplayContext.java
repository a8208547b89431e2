// Stand-in for Minecraft 1.20.1's ItemDisplayContext (stubs/, not the real enum).
package net.minecraft.world.item;

public enum ItemDisplayContext { FIXED, GUI }
