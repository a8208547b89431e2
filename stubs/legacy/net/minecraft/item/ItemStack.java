// Stand-in for Minecraft 1.7.10's ItemStack (stubs/legacy).
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public class ItemStack {
    public Item item;
    public int stackSize;
    public int damage;
    public NBTTagCompound tag;

    public ItemStack(Item item, int stackSize, int damage) {
        this.item = item;
        this.stackSize = stackSize;
        // Negative damage is kept here, unlike Minecraft, which raises it to zero.
        this.damage = damage;
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, stackSize, damage);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public int func_77960_j() { return damage; }
    public int func_77958_k() { return item.maxDamage; }
}
