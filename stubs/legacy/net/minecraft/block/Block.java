// Stand-in for Minecraft 1.7.10's Block and its registry (stubs/legacy).
package net.minecraft.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntFunction;
import thaumcraft.common.tiles.TileCrucible;
import thaumcraft.common.tiles.TileResearchTable;

/**
 * Registers by name on construction; createTileEntity takes only the metadata, where Forge's also
 * takes the World.
 */
public class Block {
    public static final Map<String, Block> REGISTRY = new LinkedHashMap<>();
    public final String name;
    private final IntFunction<Object> tiles;

    static {
        new Block("Thaumcraft:blockMetalDevice", meta -> meta == 0 ? new TileCrucible() : null);
        new Block("Thaumcraft:blockTable", meta -> meta >= 2 && meta <= 5 ? new TileResearchTable() : null);
    }

    public Block(String name, IntFunction<Object> tiles) {
        this.name = name;
        this.tiles = tiles;
        REGISTRY.put(name, this);
    }

    public Object createTileEntity(int meta) { return tiles.apply(meta); }
}
