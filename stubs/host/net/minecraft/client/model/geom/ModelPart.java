// Stand-in for Minecraft 1.20.1's ModelPart (stubs/, not the real class): emits each box's 24 vertices rather than drawing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ModelPart {
    private final List<float[]> boxes; // {x0, y0, z0, x1, y1, z1} in model pixels
    private final Map<String, ModelPart> children;
    private final PartPose pose;
    /** visible */
    public boolean f_104207_ = true;

    public ModelPart(List<float[]> boxes, Map<String, ModelPart> children, PartPose pose) {
        this.boxes = boxes;
        this.children = children;
        this.pose = pose;
    }

    /** getChild */
    public ModelPart m_171324_(String name) { return children.get(name); }

    /** render: six faces of four vertices per box, then the children, all in 1/16 units. */
    public void m_104301_(PoseStack stack, VertexConsumer out, int light, int overlay) {
        if (!f_104207_) return;
        stack.m_85836_();
        stack.m_252880_(pose.x() / 16, pose.y() / 16, pose.z() / 16);
        Matrix4f matrix = stack.m_85850_().m_252922_();
        Matrix3f normal = stack.m_85850_().m_252943_();
        for (float[] box : boxes) {
            for (int face = 0; face < 6; face++) {
                int axis = face / 2, u = (axis + 1) % 3, v = (axis + 2) % 3;
                for (int corner = 0; corner < 4; corner++) {
                    float[] at = new float[3], facing = new float[3];
                    at[axis] = box[axis + 3 * (face % 2)] / 16;
                    at[u] = box[u + 3 * (corner / 2)] / 16;
                    at[v] = box[v + 3 * (corner == 1 || corner == 2 ? 1 : 0)] / 16;
                    facing[axis] = face % 2 == 0 ? -1 : 1;
                    out.m_252986_(matrix, at[0], at[1], at[2]).m_6122_(255, 255, 255, 255).m_7421_(0, 0)
                        .m_86008_(overlay).m_85969_(light).m_252939_(normal, facing[0], facing[1], facing[2]).m_5752_();
                }
            }
        }
        for (ModelPart child : children.values()) child.m_104301_(stack, out, light, overlay);
        stack.m_85849_();
    }
}
