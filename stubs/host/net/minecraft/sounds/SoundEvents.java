// Stand-in for Minecraft 1.20.1's SoundEvents (stubs/, not the real class): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11713_ = of("item.book.page_turn");
    public static final SoundEvent f_11714_ = of("item.book.put");
    public static final SoundEvent f_11772_ = of("block.brewing_stand.brew");
    public static final SoundEvent f_11773_ = of("block.bubble_column.bubble_pop");
    public static final SoundEvent f_11778_ = of("item.bucket.empty");

    private SoundEvents() {}

    private static SoundEvent of(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
