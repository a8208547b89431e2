// Stand-in for Diegesis's NodePainter (stubs/, not the real class): custom drawing for a scene node.
package com.pockyl.diegesis.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

@FunctionalInterface
public interface NodePainter {
    void paint(PoseStack pose, MultiBufferSource buffers, int light);

    default boolean smooth() { return false; }
}
