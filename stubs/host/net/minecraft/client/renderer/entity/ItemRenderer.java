// Stand-in for Minecraft 1.20.1's ItemRenderer (stubs/, not the real class): records the item and one quad rather than drawing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel FLAT = () -> false;

    /** renderStatic */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        m_115143_(stack, context, false, pose, buffers, light, overlay, FLAT);
    }

    /** getModel (the entity is a LivingEntity in Minecraft) */
    public BakedModel m_174264_(ItemStack stack, Level level, Player entity, int seed) { return FLAT; }

    /** render: records the item and one quad of type "item" */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (buffers instanceof MultiBufferSource.BufferSource recorder) recorder.items().add(stack);
        VertexConsumer consumer = buffers.m_6299_(new RenderType("item"));
        for (int corner = 0; corner < 4; corner++) {
            consumer.m_252986_(pose.m_85850_().m_252922_(), corner & 1, corner >> 1, 0).m_85969_(light).m_86008_(overlay).m_5752_();
        }
    }
}
