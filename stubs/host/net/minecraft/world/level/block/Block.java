// Stand-in for Minecraft 1.20.1's Block (stubs/, not the real class): its properties and default state.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final BlockState defaultState;

    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> property : properties) values.put(property, property.m_6908_().get(0));
        defaultState = new BlockState(this, values);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }
}
