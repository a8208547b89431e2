// Stand-in for Minecraft 1.20.1's SoundInstance (stubs/, not the real interface): nothing is played.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
