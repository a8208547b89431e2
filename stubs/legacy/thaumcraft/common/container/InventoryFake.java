// Stand-in for Thaumcraft 4's InventoryFake (stubs/legacy).
package thaumcraft.common.container;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryFake implements IInventory {
    public final ItemStack[] stacks;

    public InventoryFake(ItemStack[] stacks) { this.stacks = stacks; }
    public int func_70302_i_() { return stacks.length; }
    public ItemStack func_70301_a(int slot) { return stacks[slot]; }
}
