// Stand-in for the modern Thaumcraft API's TcRecipe (stubs/): one legacy recipe as plain data.
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.List;

/** inputs: one list of accepted stacks per input slot; for a crucible recipe the first holds the catalysts. */
public record TcRecipe(Kind kind, String research, LegacyStack output, List<List<LegacyStack>> inputs, List<Cost> aspects) {
    public enum Kind { CRUCIBLE }

    public record Cost(String tag, int color, String texture, int amount) {}
}
