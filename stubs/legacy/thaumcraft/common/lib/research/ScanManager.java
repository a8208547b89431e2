// Stand-in for Thaumcraft 4's ScanManager knowledge sync (stubs/legacy).
package thaumcraft.common.lib.research;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.Thaumcraft;
import thaumcraft.common.lib.network.PacketHandler;
import thaumcraft.common.lib.network.playerdata.PacketAspectPool;

public class ScanManager {
    /**
     * Unlike Thaumcraft, there is no new-aspect discovery or save scheduling here; only the pool
     * changes.
     */
    public static void checkAndSyncAspectKnowledge(EntityPlayer player, Aspect aspect, int amount) {
        PlayerKnowledge knowledge = Thaumcraft.proxy.playerKnowledge;
        knowledge.addAspectPool(player.name, aspect, (short) amount);
        if (player instanceof EntityPlayerMP mp) PacketHandler.INSTANCE.sendTo(new PacketAspectPool(
                aspect.getTag(), (short) amount, knowledge.getAspectPoolFor(player.name, aspect)), mp);
    }
}
