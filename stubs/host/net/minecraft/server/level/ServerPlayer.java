// Stand-in for Minecraft 1.20.1's ServerPlayer (stubs/, not the real class).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile, null); }
}
