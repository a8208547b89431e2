// Stand-in for Thaumcraft 4's CrucibleRecipe (stubs/legacy).
package thaumcraft.api.crafting;

import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class CrucibleRecipe {
    public String key;
    public Object catalyst;
    public AspectList aspects;
    private final ItemStack output;

    public CrucibleRecipe(String key, ItemStack output, Object catalyst, AspectList aspects) {
        this.key = key;
        this.output = output;
        this.catalyst = catalyst;
        this.aspects = aspects;
    }

    public ItemStack getRecipeOutput() { return output.func_77946_l(); }

    public boolean matches(AspectList tags, ItemStack stack) {
        // Only an ItemStack catalyst with the same item matches; damage, tags and ore-dictionary
        // catalysts, which Thaumcraft checks, are ignored.
        if (tags == null || stack == null || !(catalyst instanceof ItemStack c) || c.item != stack.item) return false;
        for (Aspect a : aspects.getAspects()) if (tags.getAmount(a) < aspects.getAmount(a)) return false;
        return true;
    }

    public AspectList removeMatching(AspectList tags) {
        AspectList left = tags.copy();
        for (Aspect a : aspects.getAspects()) left.remove(a, aspects.getAmount(a));
        return left;
    }
}
