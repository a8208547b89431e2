// Stand-in for the legacy bridge's block entity renderer (stubs/): records what it would draw; a block whose
// retryAfter time has not come yet is skipped.
package github.com.gengyoubo.mfcl.content;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

public final class LegacyBlockEntityRenderer implements BlockEntityRenderer<LegacyBlockEntity> {
    /** Block entity -> the millisecond time before which it is not drawn. */
    private final Map<Object, Long> retryAfter = new HashMap<>();
    /** How many legacy tiles were drawn. */
    public int drawn;

    @Override
    public void m_6922_(LegacyBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (retryAfter.getOrDefault(entity, Long.MIN_VALUE) > Util.m_137550_()) return;
        drawn++;
    }
}
