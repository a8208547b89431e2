// Stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher (stubs/, not the real class): renderers looked up by class; nothing is drawn.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Host: the renderer for a block entity class and its subclasses. */
    public void register(Class<? extends BlockEntity> type, BlockEntityRenderer<?> renderer) { renderers.put(type, renderer); }

    /** getRenderer: the one registered for the entity's class or nearest superclass, else null. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        for (Class<?> type = blockEntity.getClass(); type != null; type = type.getSuperclass()) {
            BlockEntityRenderer<?> renderer = renderers.get(type);
            if (renderer != null) return (BlockEntityRenderer<E>) renderer;
        }
        return null;
    }
}
