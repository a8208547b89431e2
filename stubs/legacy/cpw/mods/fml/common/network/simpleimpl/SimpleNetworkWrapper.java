// Stand-in for FML 1.7.10's SimpleNetworkWrapper, recording sends (stubs/legacy).
package cpw.mods.fml.common.network.simpleimpl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {
    public final List<Object[]> sent = new ArrayList<>();

    public void sendTo(IMessage message, EntityPlayerMP player) { sent.add(new Object[] {message, player}); }
}
