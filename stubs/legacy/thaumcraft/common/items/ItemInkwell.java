// Stand-in for Thaumcraft 4's scribing tools item (stubs/legacy).
package thaumcraft.common.items;

import net.minecraft.item.Item;

public class ItemInkwell extends Item {
    public ItemInkwell() { super("Thaumcraft:ItemInkwell", 100); }
}
