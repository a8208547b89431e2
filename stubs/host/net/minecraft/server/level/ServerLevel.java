// Stand-in for Minecraft 1.20.1's ServerLevel (stubs/, not the real class).
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {}
