// Stand-in for Minecraft 1.20.1's Item (stubs/, not the real class).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    @Nullable
    private final Item remainder;

    public Item() { this(64, null); }

    public Item(int maxStackSize, @Nullable Item remainder) {
        this.maxStackSize = maxStackSize;
        this.remainder = remainder;
    }

    /** getCraftingRemainingItem */
    @Nullable
    public Item m_41469_() { return remainder; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /**
     * Gives the namespace and path, while the game's Item.toString gives only the path.
     */
    @Override
    public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }
}
