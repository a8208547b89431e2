// Stand-in for Forge's ForgeRegistries (stubs/, not the real class): blocks and items by id.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Unknown block ids give null here, unlike Forge's air-defaulted block registry, and getKey gives
 * null for an unregistered item, where Forge's defaulted registry gives its default key.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Registry<>(null);
    /** Unknown ids read as air, as in a defaulted registry. */
    public static final IForgeRegistry<Item> ITEMS = new Registry<>(new ResourceLocation("minecraft", "air"));

    private ForgeRegistries() {}

    private static final class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> keys = new HashMap<>();
        private final ResourceLocation fallback;

        Registry(ResourceLocation fallback) { this.fallback = fallback; }

        private Map<ResourceLocation, V> values() {
            if (fallback != null) java.util.Objects.hashCode(Items.f_41852_); // vanilla items register on first use
            return values;
        }

        @Override
        public V getValue(ResourceLocation key) {
            V value = values().get(key);
            return value == null && fallback != null ? values.get(fallback) : value;
        }

        @Override
        public ResourceLocation getKey(V value) {
            values();
            return keys.get(value);
        }

        @Override
        public boolean containsKey(ResourceLocation key) { return values().containsKey(key); }

        @Override
        public <T extends V> T register(ResourceLocation key, T value) {
            if (values.putIfAbsent(key, value) != null) throw new IllegalStateException("Already registered: " + key);
            keys.put(value, key);
            return value;
        }
    }
}
