// Stand-in for Forge's ItemHandlerHelper (stubs/, not the real class).
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /** Puts the stack into the player's inventory; what does not fit is dropped (lost in this host). */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        player.m_150109_().m_36054_(stack.m_41777_());
    }
}
