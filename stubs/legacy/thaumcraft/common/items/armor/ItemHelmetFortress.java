// Stand-in for Thaumcraft 4's fortress helm (stubs/legacy).
package thaumcraft.common.items.armor;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.IGoggles;

public class ItemHelmetFortress extends Item implements IGoggles {
    public ItemHelmetFortress() { super("Thaumcraft:ItemHelmetFortress", 0); }

    public boolean showIngamePopups(ItemStack stack, EntityLivingBase wearer) {
        return stack.tag != null && Byte.valueOf((byte) 1).equals(stack.tag.get("goggles"));
    }
}
