// Stand-in for Minecraft 1.20.1's ClientLevel (stubs/, not the real class): the client's view of the server's world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level shared) { super(shared); }
}
