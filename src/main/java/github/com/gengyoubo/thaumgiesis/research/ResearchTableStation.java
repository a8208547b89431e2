/*
 * Registers one exclusive station type for each facing metadata of the legacy research table
 * block, 2 to 5. Each type matches two metadata values of the table block, its own and a derived
 * partner value, resolves one anchor for both, and creates a new ResearchTableLogic per station.
 * Action names and the GAINED effect id are shared with ResearchTableLogic. IDS and metaOf
 * translate between metadata and station ids.
 */
package github.com.gengyoubo.thaumgiesis.research;

import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.station.StationType;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.thaumgiesis.Thaumgiesis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers one station per facing metadata of the legacy research table.
 */
public final class ResearchTableStation {
    public static final String INSERT = "insert";
    public static final String TAKE = "take";
    public static final String PLACE = "place";
    public static final String ERASE = "erase";
    public static final String COMBINE = "combine";

    public static final ResourceLocation GAINED = ResourceLocation.fromNamespaceAndPath(
            Thaumgiesis.MOD_ID, "research_gained");

    private static final int[] METAS = {2, 3, 4, 5};

    /**
     * Filled once by the static block in METAS order, before any caller can read it.
     */
    public static final List<ResourceLocation> IDS = new ArrayList<>();

    static {
        for (var meta : METAS) IDS.add(id(meta));
    }

    private ResearchTableStation() {}

    public static ResourceLocation id(int meta) {
        return ResourceLocation.fromNamespaceAndPath(Thaumgiesis.MOD_ID, "research_table_" + meta);
    }

    /**
     * Reverse of id; null for any id not built from METAS.
     */
    public static @Nullable Integer metaOf(ResourceLocation id) {
        for (var meta : METAS) if (id(meta).equals(id)) return meta;
        return null;
    }

    public static void register() {
        for (var meta : METAS) {
            var facing = Direction.m_122376_(meta);
            // Partner metadata of the table's other block; a block with this value also belongs to
            // the station for meta.
            var otherMeta = facing.m_122424_().m_122411_() + 4;
            Diegesis.station(id(meta))
                    .block(ResearchTableStation::table)
                    .when(state -> metadata(state) == meta || metadata(state) == otherMeta)
                    .anchor((level, pos, state) -> metadata(state) == otherMeta
                            ? pos.m_121945_(facing.m_122424_()) : pos)
                    .orientation(StationType.Orientation.FIXED)
                    .openWhen((player, pos, state) -> !player.m_6144_()
                            && (metadata(state) == meta
                            || metadata(player.m_9236_().m_8055_(pos)) == meta
                            || metadata(player.m_9236_()
                            .m_8055_(pos.m_121945_(facing.m_122424_()))) == meta))
                    .exclusive()
                    .logic(station -> new ResearchTableLogic())
                    .register();
        }
    }

    /**
     * Looks the block up in the registry on every call, including each metadata check.
     */
    private static Block table() {
        return ForgeRegistries.BLOCKS.getValue(
                ModernContentBridge.id("Thaumcraft:blockTable"));
    }

    /**
     * Returns -1 for any other block or a state without METADATA, and -1 never equals a value in
     * METAS.
     */
    private static int metadata(BlockState state) {
        return state.m_60713_(table()) && state.m_61138_(ModernContentBridge.METADATA)
                ? state.m_61143_(ModernContentBridge.METADATA) : -1;
    }
}
