// Stand-in for Minecraft 1.20.1's CubeListBuilder (stubs/, not the real class): collects boxes; texture offsets are ignored.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    final List<float[]> boxes = new ArrayList<>();

    /** create */
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) { return this; }

    /** mirror */
    public CubeListBuilder m_171480_() { return this; }

    /** addBox at (x, y, z) of the given size */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] { x, y, z, x + width, y + height, z + depth });
        return this;
    }
}
