// Stand-in for Minecraft 1.20.1's SoundManager (stubs/, not the real class): records the sounds rather than playing them.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) { played.add(sound); }
}
