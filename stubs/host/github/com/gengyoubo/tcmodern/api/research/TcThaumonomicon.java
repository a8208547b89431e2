// Stand-in for the modern Thaumcraft API's TcThaumonomicon (stubs/): a player's completed research, read through the runtime.
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.List;
import java.util.Set;

public final class TcThaumonomicon {
    private TcThaumonomicon() {}

    @SuppressWarnings("unchecked")
    public static Set<String> completed(LegacyRuntime runtime, String player) {
        try {
            return Set.copyOf((List<String>) runtime.loader().loadClass("thaumcraft.common.lib.research.ResearchManager")
                    .getMethod("getResearchForPlayer", String.class).invoke(null, player));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read the legacy research", failure);
        }
    }
}
