// Stand-in for Minecraft 1.20.1's BakedModel (stubs/, not the real interface): every model is flat; nothing is drawn.
package net.minecraft.client.resources.model;

public interface BakedModel {
    /** isGui3d */
    boolean m_7539_();
}
