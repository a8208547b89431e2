// Stand-in for Minecraft 1.20.1's RenderType (stubs/, not the real class): a name; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;

    /** Host: ItemRenderer uses "item". */
    public RenderType(String name) { this.name = name; }

    public static RenderType m_269058_() { return new RenderType("colour"); }

    public static RenderType m_110452_(ResourceLocation texture) { return new RenderType("entity"); }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout"); }

    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType("text"); }

    public String name() { return name; }
}
