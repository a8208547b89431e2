// Stand-in for Forge's IForgeRegistry (stubs/, not the real interface): a plain id <-> value map.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    /** Host side: what a DeferredRegister would hand in. */
    <T extends V> T register(ResourceLocation key, T value);
}
