// Stand-in for Minecraft 1.20.1's Items (stubs/, not the real class): the few vanilla items a run uses.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item());
    /** BUCKET */
    public static final Item f_42446_ = register("bucket", new Item(16, null));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket", new Item(1, f_42446_));

    static {
        for (String name : new String[] {"coal", "redstone", "glowstone_dust", "stone", "cobblestone", "feather",
                "stick", "sugar", "string"}) {
            register(name, new Item());
        }
    }

    private Items() {}

    private static Item register(String name, Item item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
    }
}
