// Stand-in for the modern Thaumcraft API's TcAspects (stubs/): the legacy aspects, read through the runtime.
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class TcAspects {
    private TcAspects() {}

    public static List<TcAspect> snapshot(LegacyRuntime runtime) {
        try {
            List<TcAspect> aspects = new ArrayList<>();
            for (Object aspect : ((Map<?, ?>) runtime.loader().loadClass("thaumcraft.api.aspects.Aspect").getField("aspects").get(null)).values()) {
                aspects.add(of(aspect));
            }
            return aspects;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read the legacy aspects", failure);
        }
    }

    /** A legacy Aspect as a TcAspect. */
    public static TcAspect of(Object aspect) throws ReflectiveOperationException {
        Class<?> type = aspect.getClass();
        Object[] parts = (Object[]) type.getMethod("getComponents").invoke(aspect);
        List<String> components = new ArrayList<>();
        for (Object part : parts == null ? new Object[0] : parts) components.add((String) type.getMethod("getTag").invoke(part));
        return new TcAspect((String) type.getMethod("getTag").invoke(aspect), (Integer) type.getMethod("getColor").invoke(aspect),
                (String) type.getMethod("getImage").invoke(aspect), List.copyOf(components));
    }
}
