// Stand-in for the modern Thaumcraft API's TcRecipes (stubs/): the legacy crucible recipes, read through the runtime.
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;

import java.util.ArrayList;
import java.util.List;

public record TcRecipes(List<TcRecipe> recipes) {
    public static TcRecipes snapshot(LegacyRuntime runtime) {
        try {
            Class<?> crucible = runtime.loader().loadClass("thaumcraft.api.crafting.CrucibleRecipe");
            List<TcRecipe> recipes = new ArrayList<>();
            for (Object recipe : (List<?>) runtime.loader().loadClass("thaumcraft.api.ThaumcraftApi")
                    .getMethod("getCraftingRecipes").invoke(null)) {
                if (!crucible.isInstance(recipe)) continue;
                Object list = crucible.getField("aspects").get(recipe);
                List<TcRecipe.Cost> costs = new ArrayList<>();
                for (Object aspect : (Object[]) list.getClass().getMethod("getAspects").invoke(list)) {
                    TcAspect read = TcAspects.of(aspect);
                    costs.add(new TcRecipe.Cost(read.tag(), read.color(), read.texture(),
                            (Integer) list.getClass().getMethod("getAmount", aspect.getClass()).invoke(list, aspect)));
                }
                recipes.add(new TcRecipe(TcRecipe.Kind.CRUCIBLE, (String) crucible.getField("key").get(recipe),
                        runtime.stack(crucible.getMethod("getRecipeOutput").invoke(recipe)),
                        List.of(List.of(runtime.stack(crucible.getField("catalyst").get(recipe)))), costs));
            }
            return new TcRecipes(recipes);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read the legacy recipes", failure);
        }
    }
}
