// Stand-in for Forge 1.7.10's FluidTank, water only (stubs/legacy).
package net.minecraftforge.fluids;

public class FluidTank {
    private final int capacity;
    private int amount;

    public FluidTank(int capacity) { this.capacity = capacity; }
    public int getFluidAmount() { return amount; }
    public int getCapacity() { return capacity; }

    public int fill(FluidStack stack, boolean doFill) {
        // Returns 0 for any fluid but water, where Forge's tank takes any fluid while empty or
        // matching its contents.
        if (stack == null || stack.fluid != FluidRegistry.WATER) return 0;
        int accepted = Math.min(capacity - amount, stack.amount);
        if (doFill) amount += accepted;
        return accepted;
    }

    public FluidStack drain(int max, boolean doDrain) {
        int drained = Math.min(amount, max);
        if (drained <= 0) return null;
        if (doDrain) amount -= drained;
        return new FluidStack(FluidRegistry.WATER, drained);
    }
}
