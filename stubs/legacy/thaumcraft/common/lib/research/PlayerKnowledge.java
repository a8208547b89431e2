// Stand-in for Thaumcraft 4's PlayerKnowledge (stubs/legacy).
package thaumcraft.common.lib.research;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class PlayerKnowledge {
    private final Map<String, AspectList> pools = new HashMap<>();

    public AspectList getAspectsDiscovered(String player) { return pools.get(player); }

    public short getAspectPoolFor(String player, Aspect aspect) {
        AspectList pool = pools.get(player);
        return (short) (pool == null ? 0 : pool.getAmount(aspect));
    }

    public boolean hasDiscoveredAspect(String player, Aspect aspect) {
        AspectList pool = pools.get(player);
        return pool != null && Arrays.asList(pool.getAspects()).contains(aspect);
    }

    public boolean addAspectPool(String player, Aspect aspect, short amount) {
        AspectList pool = pools.computeIfAbsent(player, k -> new AspectList());
        int now = pool.getAmount(aspect);
        pool.add(aspect, Math.max(0, now + amount) - now);
        return true;
    }
}
