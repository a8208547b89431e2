/*
 * Builds a research-table mesh once, on first use, and draws it with the table texture, plus a
 * flat square quill sprite. The mesh is made of a top slab, four legs, a crossbar and an inkwell.
 * The built parts sit in static fields shared by every call, so the inkwell flag has to be written
 * again on each render. `render` builds the mesh itself when needed. `quill` never touches the
 * mesh, so it can be called in any order.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class ResearchTableModel {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
        "textures/models/restable.png");
    static final ResourceLocation QUILL = ResourceLocation.fromNamespaceAndPath("thaumcraft",
        "textures/blocks/tablequill.png");

    /**
     * Root of the built mesh, shared by all calls; null until `bake` runs, and `render` treats
     * null as "not built yet".
     */
    private static ModelPart table;
    /**
     * Child part looked up by name from the same root, so changing its field changes what `table`
     * draws.
     */
    private static ModelPart inkwell;

    private ResearchTableModel() {}

    /**
     * Adds every part to one root and builds it; the 128 and 64 passed at the end go with the
     * texture offsets given to each cube.
     */
    private static void bake() {
        MeshDefinition definition = new MeshDefinition();
        PartDefinition root = definition.m_171576_();

        // Slab 32 by 4 by 16 placed at (-8, 0, -8), so it covers x from -8 to 24 and z from -8 to
        // 8.
        root.m_171599_(
            "top",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171480_()
                .m_171481_(0.0f, 0.0f, 0.0f, 32.0f, 4.0f, 16.0f),
            PartPose.m_171419_(-8.0f, 0.0f, -8.0f));

        // Leg origins start at y 4, where the 4-high top ends; x of -6 and 18 and z of -6 and 2
        // keep each 4-wide leg inside the top's footprint.
        float[][] legs = { { -6.0f, 4.0f, -6.0f }, { -6.0f, 4.0f, 2.0f }, { 18.0f, 4.0f, -6.0f },
            { 18.0f, 4.0f, 2.0f } };
        for (int i = 0; i < legs.length; i++) {
            root.m_171599_(
                "leg" + i,
                CubeListBuilder.m_171558_()
                    .m_171514_(0, 24)
                    .m_171480_()
                    .m_171481_(0.0f, 0.0f, 0.0f, 4.0f, 12.0f, 4.0f),
                PartPose.m_171419_(legs[i][0], legs[i][1], legs[i][2]));
        }

        // Bar 24 long starting at x -4, so it reaches x 20 and spans between the two pairs of legs
        // at mid-leg height.
        root.m_171599_(
            "crossbar",
            CubeListBuilder.m_171558_()
                .m_171514_(24, 24)
                .m_171480_()
                .m_171481_(0.0f, 0.0f, 0.0f, 24.0f, 4.0f, 4.0f),
            PartPose.m_171419_(-4.0f, 10.0f, -2.0f));

        // Origin at y -2 with height 2 places the inkwell's far face on y 0, the face of the top
        // opposite the legs.
        root.m_171599_(
            "inkwell",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 44)
                .m_171480_()
                .m_171481_(0.0f, 0.0f, 0.0f, 3.0f, 2.0f, 3.0f),
            PartPose.m_171419_(-6.0f, -2.0f, 3.0f));

        // `table` is assigned after `inkwell`, so once `render` sees `table` non-null the inkwell
        // lookup has already happened.
        ModelPart model = LayerDefinition.m_171565_(definition, 128, 64).m_171564_();
        inkwell = model.m_171324_("inkwell");
        table = model;
    }

    static void render(PoseStack pose, MultiBufferSource buffers, int light, boolean hasInkwell) {
        if (table == null) {
            bake();
        }
        pose.m_85836_();
        pose.m_252880_(8.0f, 0.0f, 8.0f);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        pose.m_85841_(16.0f, 16.0f, 16.0f);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(TEXTURE));
        // Set on every call because the part is shared; without this, the value from the previous
        // render would carry over.
        inkwell.f_104207_ = hasInkwell;
        table.m_104301_(pose, consumer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /**
     * Transforms by position, then `turn`, then `lean`, in that order, then emits one square of
     * side `scale` in the local x/y plane at depth 0, with full white color.
     */
    static void quill(PoseStack pose, MultiBufferSource buffers, int light, float x, float y, float z, float scale,
        float lean, float turn) {
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(turn));
        pose.m_252781_(Axis.f_252529_.m_252977_(lean));

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(QUILL));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        // Each row is x, y and then two texture coordinates; for example, the corner at (scale, 0)
        // takes texture coordinates (1, 1).
        float[][] corners = { { 0.0f, 0.0f, 0.0f, 1.0f }, { scale, 0.0f, 1.0f, 1.0f }, { scale, scale, 1.0f, 0.0f },
            { 0.0f, scale, 0.0f, 0.0f } };
        for (float[] corner : corners) {
            consumer.m_252986_(matrix, corner[0], corner[1], 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(corner[2], corner[3])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0f, 0.0f, 1.0f)
                .m_5752_();
        }
        pose.m_85849_();
    }
}
