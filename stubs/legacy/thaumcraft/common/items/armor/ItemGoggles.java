// Stand-in for Thaumcraft 4's goggles of revealing (stubs/legacy).
package thaumcraft.common.items.armor;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.IGoggles;

public class ItemGoggles extends Item implements IGoggles {
    public ItemGoggles() { super("Thaumcraft:ItemGoggles", 0); }

    public boolean showIngamePopups(ItemStack stack, EntityLivingBase wearer) { return true; }
}
