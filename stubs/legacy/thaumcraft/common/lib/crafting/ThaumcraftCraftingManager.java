// Stand-in for Thaumcraft 4's ThaumcraftCraftingManager (stubs/legacy).
package thaumcraft.common.lib.crafting;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.lib.research.ResearchManager;
import static thaumcraft.api.aspects.Aspect.*;

public class ThaumcraftCraftingManager {
    private static final Map<String, AspectList> objectTags = new HashMap<>();

    static {
        tag("coal", new AspectList().add(IGNIS, 2).add(POTENTIA, 2));
        tag("stone", new AspectList().add(TERRA, 2));
        tag("cobblestone", new AspectList().add(TERRA, 1).add(PERDITIO, 1));
        tag("feather", new AspectList().add(AER, 2));
        tag("sugar", new AspectList().add(AQUA, 1).add(ORDO, 1));
        tag("redstone", new AspectList().add(POTENTIA, 2).add(ORDO, 1));
        tag("glowstone_dust", new AspectList().add(LUX, 2).add(IGNIS, 1));
    }

    private static void tag(String item, AspectList tags) { objectTags.put("minecraft:" + item, tags); }

    /**
     * Only the seven fixed entries give aspects here, matched by item name alone; Thaumcraft also
     * derives tags for untagged items from their recipes.
     */
    public static AspectList getObjectTags(ItemStack stack) {
        AspectList tags = stack == null ? null : objectTags.get(stack.item.name);
        return tags == null ? new AspectList() : tags.copy();
    }

    /**
     * Returns tags unchanged, without Thaumcraft's item-based bonus aspects.
     */
    public static AspectList getBonusTags(ItemStack stack, AspectList tags) { return tags; }

    public static CrucibleRecipe findMatchingCrucibleRecipe(String player, AspectList tags, ItemStack catalyst) {
        for (Object o : ThaumcraftApi.getCraftingRecipes())
            if (o instanceof CrucibleRecipe r && ResearchManager.isResearchComplete(player, r.key) && r.matches(tags, catalyst))
                return r;
        return null;
    }
}
