// Stand-in for Minecraft 1.20.1's IntegerProperty (stubs/, not the real class).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

/**
 * Lists min to max without the checks in Minecraft's create, which rejects a negative min or a max
 * not above min.
 */
public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    /** create */
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    @Override
    public List<Integer> m_6908_() { return values; }
}
