// Stand-in for Minecraft 1.20.1's SoundEvent (stubs/, not the real class).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation m_11660_) {
    @Override
    public String toString() { return m_11660_.toString(); }
}
