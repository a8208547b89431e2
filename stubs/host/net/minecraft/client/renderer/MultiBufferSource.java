// Stand-in for Minecraft 1.20.1's MultiBufferSource (stubs/, not the real interface); BufferSource records rather than draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** The recorder: finished vertices per render type name, strings drawn by Font and items rendered into it. */
    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> vertices = new HashMap<>();
        private final List<String> strings = new ArrayList<>();
        private final List<ItemStack> items = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return () -> vertices.merge(type.name(), 1, Integer::sum); }

        public int vertices(String renderTypeName) { return vertices.getOrDefault(renderTypeName, 0); }

        public List<String> strings() { return strings; }

        public List<ItemStack> items() { return items; }

        public void clear() {
            vertices.clear();
            strings.clear();
            items.clear();
        }
    }
}
