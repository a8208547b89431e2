/*
 * Mod entry point whose constructor registers the crucible station, then the research-table
 * station; MOD_ID also keys the client event subscriber.
 */
package github.com.gengyoubo.thaumgiesis;

import github.com.gengyoubo.thaumgiesis.crucible.CrucibleStation;
import github.com.gengyoubo.thaumgiesis.research.ResearchTableStation;

import net.minecraftforge.fml.common.Mod;

/**
 * Thin ThaumGiesis plugin for Diegesis.
 */
@Mod(Thaumgiesis.MOD_ID)
public final class Thaumgiesis {
    public static final String MOD_ID = "thaumgiesis";

    public Thaumgiesis() {
        CrucibleStation.register();
        ResearchTableStation.register();
    }
}
