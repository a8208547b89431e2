// Stand-in for Minecraft 1.20.1's InventoryMenu (stubs/, not the real class): only the carried stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class InventoryMenu {
    private ItemStack carried = ItemStack.f_41583_;

    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** setCarried */
    public void m_142503_(ItemStack stack) { carried = stack; }
}
