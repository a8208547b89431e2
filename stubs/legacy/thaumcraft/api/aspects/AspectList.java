// Stand-in for Thaumcraft 4's AspectList (stubs/legacy).
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;

public class AspectList {
    private final LinkedHashMap<Aspect, Integer> amounts = new LinkedHashMap<>();

    public AspectList add(Aspect aspect, int amount) {
        amounts.merge(aspect, amount, Integer::sum);
        return this;
    }

    public AspectList add(AspectList other) {
        other.amounts.forEach(this::add);
        return this;
    }

    public boolean remove(Aspect aspect, int amount) {
        Integer now = amounts.get(aspect);
        if (now == null) return false;
        if (now - amount <= 0) amounts.remove(aspect);
        else amounts.put(aspect, now - amount);
        return true;
    }

    public AspectList copy() { return new AspectList().add(this); }
    public Aspect[] getAspects() { return amounts.keySet().toArray(new Aspect[0]); }
    public int getAmount(Aspect aspect) { return amounts.getOrDefault(aspect, 0); }
    public int size() { return amounts.size(); }
}
