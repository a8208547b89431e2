/*
 * Draws flat shapes, boxes, textured sheets and text for a table surface through one pose stack
 * and buffer source, all with the same light value. Higher-level shapes reduce to two private
 * emitters: `flat` for axis-aligned rectangles at a fixed height, and `quad` for four arbitrary
 * corners. Both read the pose's current matrix at draw time and emit every face twice with
 * opposite corner order. Colors are packed ARGB ints. Texture calls first check a static cache of
 * which resource locations exist.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

final class TableCanvas {

    /**
     * Cache of resource lookups keyed by location and shared across all instances; an answer, once
     * computed, is reused for as long as the map lives.
     */
    private static final Map<ResourceLocation, Boolean> TEXTURES = new HashMap<>();

    /**
     * Only the reference is kept; the matrix is read on each draw, so transforms pushed onto this
     * stack after construction apply to later shapes.
     */
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int light;

    TableCanvas(PoseStack poseStack, MultiBufferSource buffers, int light) {
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.light = light;
    }

    /**
     * Untextured: `flat` skips the texture coordinates when `textured` is false, so the 0 to 1
     * range passed here is ignored.
     */
    void rect(float x, float z, float width, float depth, float y, int color) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
        flat(consumer, x, z, x + width, z + depth, y, color, false, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * Builds a band of `width` centered on the segment by offsetting both ends along the unit
     * perpendicular (-dz, dx).
     */
    void line(float x0, float z0, float x1, float z1, float width, float y, int color) {
        float dx = x1 - x0;
        float dz = z1 - z0;
        float length = Mth.m_14116_(dx * dx + dz * dz);
        // Guards the division by `length` below; endpoints closer than this draw nothing.
        if (length < 0.0001f) {
            return;
        }
        // From (0, 0) to (4, 0) with width 2: length 4, px 0, pz 1, so corners run (0, 1), (4, 1),
        // (4, -1), (0, -1).
        float px = -dz / length * width / 2.0f;
        float pz = dx / length * width / 2.0f;
        quad(
            buffers.m_6299_(RenderType.m_269058_()),
            new float[][] { { x0 + px, y, z0 + pz }, { x1 + px, y, z1 + pz }, { x1 - px, y, z1 - pz },
                { x0 - px, y, z0 - pz } },
            color);
    }

    /**
     * Fills six pie slices 60 degrees apart; each slice is a triangle sent as a quad whose first
     * and last corners are both the center.
     */
    void hexagon(float centerX, float centerZ, float radius, float y, int color) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
        for (int i = 0; i < 6; i++) {
            float a0 = i * (float) Math.PI / 3.0f;
            float a1 = (i + 1) * (float) Math.PI / 3.0f;
            quad(
                consumer,
                new float[][] { { centerX, y, centerZ },
                    { centerX + radius * Mth.m_14089_(a0), y, centerZ + radius * Mth.m_14031_(a0) },
                    { centerX + radius * Mth.m_14089_(a1), y, centerZ + radius * Mth.m_14031_(a1) },
                    { centerX, y, centerZ } },
                color);
        }
    }

    /**
     * Traces the same six corners as `hexagon` with `line` bands, so the joins at the corners are
     * neither mitred nor filled.
     */
    void hexagonEdge(float centerX, float centerZ, float radius, float width, float y, int color) {
        for (int i = 0; i < 6; i++) {
            float a0 = i * (float) Math.PI / 3.0f;
            float a1 = (i + 1) * (float) Math.PI / 3.0f;
            line(
                centerX + radius * Mth.m_14089_(a0),
                centerZ + radius * Mth.m_14031_(a0),
                centerX + radius * Mth.m_14089_(a1),
                centerZ + radius * Mth.m_14031_(a1),
                width,
                y,
                color);
        }
    }

    /**
     * Same degenerate-quad fan as `hexagon`, with 16 slices of 22.5 degrees each; no bottom face
     * is drawn.
     */
    void disc(float centerX, float centerZ, float radius, float y, int color) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            float a0 = i * (float) Math.PI * 2.0f / segments;
            float a1 = (i + 1) * (float) Math.PI * 2.0f / segments;
            quad(
                consumer,
                new float[][] { { centerX, y, centerZ },
                    { centerX + radius * Mth.m_14089_(a0), y, centerZ + radius * Mth.m_14031_(a0) },
                    { centerX + radius * Mth.m_14089_(a1), y, centerZ + radius * Mth.m_14031_(a1) },
                    { centerX, y, centerZ } },
                color);
        }
    }

    /** Axis-aligned box with a top face and sides; the x-facing sides are drawn darker. */
    void box(float x0, float z0, float x1, float z1, float yBottom, float yTop, int sideColor, int topColor) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
        quad(
            consumer,
            new float[][] { { x0, yTop, z0 }, { x1, yTop, z0 }, { x1, yTop, z1 }, { x0, yTop, z1 } },
            topColor);
        quad(
            consumer,
            new float[][] { { x0, yBottom, z1 }, { x1, yBottom, z1 }, { x1, yTop, z1 }, { x0, yTop, z1 } },
            sideColor);
        quad(
            consumer,
            new float[][] { { x0, yBottom, z0 }, { x1, yBottom, z0 }, { x1, yTop, z0 }, { x0, yTop, z0 } },
            sideColor);
        quad(
            consumer,
            new float[][] { { x0, yBottom, z0 }, { x0, yBottom, z1 }, { x0, yTop, z1 }, { x0, yTop, z0 } },
            darker(sideColor));
        quad(
            consumer,
            new float[][] { { x1, yBottom, z0 }, { x1, yBottom, z1 }, { x1, yTop, z1 }, { x1, yTop, z0 } },
            darker(sideColor));
    }

    /** @return true when the texture exists and a quad was emitted. */
    boolean texture(ResourceLocation location, float x, float z, float width, float depth, float y, int tint) {
        // Missing textures return false before any buffer is requested, so callers can draw a
        // fallback.
        if (!exists(location)) {
            return false;
        }
        flat(buffers.m_6299_(RenderType.m_110497_(location)), x, z, x + width, z + depth, y, tint, true, 0, 0, 1, 1);
        return true;
    }

    /**
     * Draws a texture folded along a hinge at {@code hingeZ}. The part before the hinge
     * stays flat; the part past it is tilted downward by {@code pitch} degrees.
     */
    boolean drapedTexture(ResourceLocation location, float x, float z, float width, float depth, float y,
        float hingeZ, float pitch, int tint) {
        if (!exists(location)) {
            return false;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110497_(location));
        float farZ = z + depth;
        // A hinge at or beyond the far edge leaves nothing to fold, so the whole sheet stays flat.
        if (farZ <= hingeZ) {
            flat(consumer, x, z, x + width, farZ, y, tint, true, 0, 0, 1, 1);
            return true;
        }
        // Fraction of the sheet before the hinge, used as the texture v where the fold starts; for
        // example, z 0, depth 10 and hinge 6 give 0.6.
        float hingeV = (hingeZ - z) / depth;
        flat(consumer, x, z, x + width, hingeZ, y, tint, true, 0, 0, 1, hingeV);

        // The folded strip keeps its length `span` but is rotated by `pitch`; the constant
        // converts degrees to radians.
        float span = farZ - hingeZ;
        float radians = pitch * 0.017453292f;
        float nearY = y;
        float nearZ = hingeZ;
        // Continuing the example with pitch 30: span is 4, so the far edge drops by 2 and lands at
        // z of about 9.46 instead of 10.
        float farY = y - span * Mth.m_14031_(radians);
        float visualFarZ = hingeZ + span * Mth.m_14089_(radians);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        int alpha = tint >>> 24;
        int red = tint >> 16 & 0xFF;
        int green = tint >> 8 & 0xFF;
        int blue = tint & 0xFF;
        float[][] corners = { { x, nearY, nearZ, 0f, hingeV }, { x, farY, visualFarZ, 0f, 1f },
            { x + width, farY, visualFarZ, 1f, 1f }, { x + width, nearY, nearZ, 1f, hingeV } };
        // Emits the tilted strip twice with reversed corner order, matching `flat`, so it shows
        // from both sides.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] corner = corners[side == 0 ? i : 3 - i];
                consumer.m_252986_(matrix, corner[0], corner[1], corner[2])
                    .m_6122_(red, green, blue, alpha)
                    .m_7421_(corner[3], corner[4])
                    .m_85969_(light)
                    .m_5752_();
            }
        }
        return true;
    }

    /** Renders text lying flat in the x/z plane. */
    void text(String value, float localX, float localZ, float scale, float y, int color) {
        // In JOML's column-major constructor, this matrix maps glyph x to x times `scale` and
        // glyph y to z times `scale`, so text lies on the x/z plane with successive lines running
        // toward +z.
        Matrix4f matrix = new Matrix4f(poseStack.m_85850_().m_252922_()).translate(localX, y, localZ)
            .mul(
                new Matrix4f(scale, 0, 0, 0, 0, 0, scale, 0, 0, 1, 0, 0, 0, 0, 0, 1));
        Minecraft.getInstance().font.m_271703_(
            value,
            0,
            0,
            color,
            false,
            matrix,
            buffers,
            Font.DisplayMode.NORMAL,
            0,
            light);
    }

    /** @return the rendered width of {@code value} at the given scale. */
    float width(String value, float scale) {
        return Minecraft.getInstance().font.m_92895_(value) * scale;
    }

    /**
     * Lays one rectangle at height `y`; corners go (x0, z0), (x0, z1), (x1, z1), (x1, z0), and
     * texture coordinates are written only when `textured` is true.
     */
    private void flat(VertexConsumer consumer, float x0, float z0, float x1, float z1, float y, int color,
        boolean textured, float u0, float v0, float u1, float v1) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Unsigned shift keeps alpha in 0 to 255 even when the top bit of the color is set.
        int alpha = color >>> 24;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        float[][] corners = { { x0, z0, u0, v0 }, { x0, z1, u0, v1 }, { x1, z1, u1, v1 }, { x1, z0, u1, v0 } };
        // The second pass walks the corners backwards, giving the opposite winding so the face is
        // drawn from above and below.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] corner = corners[side == 0 ? i : 3 - i];
                consumer.m_252986_(matrix, corner[0], y, corner[1]).m_6122_(red, green, blue, alpha);
                if (textured) {
                    consumer.m_7421_(corner[2], corner[3]);
                }
                consumer.m_85969_(light).m_5752_();
            }
        }
    }

    /**
     * Like `flat`, but each corner gives its own x, y and z and no texture coordinates are
     * written; it expects exactly four corners.
     */
    private void quad(VertexConsumer consumer, float[][] corners, int color) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        int alpha = color >>> 24;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] corner = corners[side == 0 ? i : 3 - i];
                consumer.m_252986_(matrix, corner[0], corner[1], corner[2])
                    .m_6122_(red, green, blue, alpha)
                    .m_85969_(light)
                    .m_5752_();
            }
        }
    }

    /**
     * Scales red, green and blue by three quarters with integer division and leaves alpha
     * unchanged; 0xFF804020 becomes 0xFF603018.
     */
    private static int darker(int color) {
        int red = (color >> 16 & 0xFF) * 3 / 4;
        int green = (color >> 8 & 0xFF) * 3 / 4;
        int blue = (color & 0xFF) * 3 / 4;
        return color & 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Asks the resource manager only on the first lookup of a location; later calls return the
     * cached answer.
     */
    static boolean exists(ResourceLocation location) {
        return TEXTURES
            .computeIfAbsent(location, key -> Minecraft.getInstance().getResourceManager().m_213713_(key).isPresent());
    }
}
