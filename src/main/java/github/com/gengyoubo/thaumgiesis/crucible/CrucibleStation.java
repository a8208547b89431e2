/*
 * Registers the crucible station with Diegesis. It binds the station to the block looked up by
 * legacy id, applies it only to states whose METADATA property exists and equals 0, opens it only
 * when player.m_6144_() is false, marks it exclusive, and gives each station its own
 * CrucibleLogic.
 */
package github.com.gengyoubo.thaumgiesis.crucible;

import com.pockyl.diegesis.api.Diegesis;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.thaumgiesis.Thaumgiesis;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Thin registration for the Thaumcraft single-block crucible.
 */
public final class CrucibleStation {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(Thaumgiesis.MOD_ID, "crucible");
    public static final ResourceLocation TOSS =
            ID.m_266382_("_toss");
    /**
     * Action names that CrucibleLogic accepts; any other action is ignored.
     */
    public static final String DISSOLVE = "dissolve";
    public static final String USE_ITEM = "use_item";

    private CrucibleStation() { }

    public static void register() {
        Diegesis.station(ID)
                .block(() -> ForgeRegistries.BLOCKS.getValue(
                        ModernContentBridge.id("Thaumcraft:blockMetalDevice")))
                .when(state -> state.m_61138_(ModernContentBridge.METADATA)
                        && state.m_61143_(ModernContentBridge.METADATA) == 0)
                .openWhen((player, pos, state) -> !player.m_6144_())
                .exclusive()
                .logic(station -> new CrucibleLogic())
                .register();
    }
}
