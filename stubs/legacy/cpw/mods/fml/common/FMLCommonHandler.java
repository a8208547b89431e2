// Stand-in for FML 1.7.10's FMLCommonHandler crafting event (stubs/legacy).
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

/**
 * firePlayerCraftingEvent only records its arguments, where FML posts an ItemCraftedEvent to
 * subscribers.
 */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    public final List<Object[]> craftingEvents = new ArrayList<>();

    public static FMLCommonHandler instance() { return INSTANCE; }

    public void firePlayerCraftingEvent(EntityPlayer player, ItemStack crafted, IInventory matrix) {
        craftingEvents.add(new Object[] {player, crafted, matrix});
    }
}
