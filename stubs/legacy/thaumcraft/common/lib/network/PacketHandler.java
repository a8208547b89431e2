// Stand-in for Thaumcraft 4's PacketHandler (stubs/legacy).
package thaumcraft.common.lib.network;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public class PacketHandler {
    public static final SimpleNetworkWrapper INSTANCE = new SimpleNetworkWrapper();
}
