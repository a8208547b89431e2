// Stand-in for Minecraft 1.20.1's RenderType (stubs/, not the real class): a name and an optional texture; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    /** Host: ItemRenderer uses "item". */
    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_269058_() { return new RenderType("colour", null); }

    public static RenderType m_110452_(ResourceLocation texture) { return new RenderType("entity", texture); }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType("text", texture); }

    public String name() { return name; }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && name.equals(type.name) && Objects.equals(texture, type.texture);
    }

    @Override
    public int hashCode() { return Objects.hash(name, texture); }
}
