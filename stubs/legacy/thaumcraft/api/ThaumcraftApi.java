// Stand-in for Thaumcraft 4's ThaumcraftApi recipe list (stubs/legacy).
package thaumcraft.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;

/**
 * Holds just two fixed crucible recipes, not all the recipes Thaumcraft registers.
 */
public class ThaumcraftApi {
    private static final List<Object> craftingRecipes = new ArrayList<>();

    static {
        craftingRecipes.add(new CrucibleRecipe("ALCHEMY_GLOW", stack("glowstone_dust", 1), stack("redstone", 1),
                new AspectList().add(Aspect.IGNIS, 2).add(Aspect.POTENTIA, 2)));
        craftingRecipes.add(new CrucibleRecipe("ALCHEMY_EARTH", stack("stone", 2), stack("cobblestone", 1),
                new AspectList().add(Aspect.TERRA, 4)));
    }

    private static ItemStack stack(String name, int count) { return new ItemStack(Item.byName("minecraft:" + name), count, 0); }

    public static List<Object> getCraftingRecipes() { return craftingRecipes; }
}
