// Stand-in for Forge 1.7.10's FluidRegistry (stubs/legacy).
package net.minecraftforge.fluids;

public class FluidRegistry {
    public static final Fluid WATER = new Fluid("water");
}
