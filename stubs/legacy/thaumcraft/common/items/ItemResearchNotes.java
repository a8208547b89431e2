// Stand-in for Thaumcraft 4's research notes item (stubs/legacy).
package thaumcraft.common.items;

import net.minecraft.item.Item;

public class ItemResearchNotes extends Item {
    public ItemResearchNotes() { super("Thaumcraft:ItemResearchNotes", 0); }
}
