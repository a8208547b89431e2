// Stand-in for Forge 1.7.10's FluidStack (stubs/legacy).
package net.minecraftforge.fluids;

public class FluidStack {
    public final Fluid fluid;
    public int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }
}
