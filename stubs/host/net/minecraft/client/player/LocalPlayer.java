// Stand-in for Minecraft 1.20.1's LocalPlayer (stubs/, not the real class): the client's copy of a server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Player server) { super(level, server.m_36316_(), server); }
}
