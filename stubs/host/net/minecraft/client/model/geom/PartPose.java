// Stand-in for Minecraft 1.20.1's PartPose (stubs/, not the real class): an offset in model pixels.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z) {
    /** offset */
    public static PartPose m_171419_(float x, float y, float z) { return new PartPose(x, y, z); }
}
