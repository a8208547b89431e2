// Stand-in for Thaumcraft 4's PacketAspectPool (stubs/legacy).
package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

/**
 * Lacks the no-argument constructor and byte serialization that FML messages need.
 */
public class PacketAspectPool implements IMessage {
    public final String key;
    public final short amount, total;

    public PacketAspectPool(String key, Short amount, Short total) {
        this.key = key;
        this.amount = amount;
        this.total = total;
    }

}
