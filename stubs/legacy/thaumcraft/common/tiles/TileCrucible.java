// Stand-in for Thaumcraft 4's crucible tile (stubs/legacy).
package thaumcraft.common.tiles;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.fluids.FluidTank;
import thaumcraft.api.aspects.AspectList;

public class TileCrucible extends TileEntity {
    public short heat;
    public AspectList aspects = new AspectList();
    private long counter;
    public FluidTank tank = new FluidTank(1000);

    /**
     * Ignores dissolved aspects, which raise Thaumcraft's liquid height.
     */
    public float getFluidHeight() { return 0.3F + 0.5F * tank.getFluidAmount() / tank.getCapacity(); }
}
