/*
 * Checks which placed blocks open which stations through a Host and Diegesis.use: the crucible on
 * blockMetalDevice meta 0, and the research table stations for metas 2 to 5 from either half. It
 * also checks that every registered station id has a client behaviour.
 */
package github.com.gengyoubo.thaumgiesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.DiegesisClient;

import github.com.gengyoubo.thaumgiesis.crucible.CrucibleStation;
import github.com.gengyoubo.thaumgiesis.research.ResearchTableStation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

/** The stations mod load registers and the behaviours client setup gives them, reached as a player's use of a block. */
class StationsTest {
    @Test
    void crucibleOpensOnlyOnTheMetalDeviceWithMetadataZeroAndNotWhileSneaking() throws Exception {
        Host host = new Host();
        BlockPos crucible = host.place("Thaumcraft:blockMetalDevice", 0, new BlockPos(0, 64, 0));
        BlockPos other = host.place("Thaumcraft:blockMetalDevice", 1, new BlockPos(2, 64, 0));
        host.player.m_20260_(true);
        // The crucible block matches, but the open condition refuses while m_20260_ is true, so
        // use gives empty.
        assertTrue(Diegesis.use(host.player, crucible).isEmpty());
        host.player.m_20260_(false);
        // Meta 1 on the same block matches no station.
        assertTrue(Diegesis.use(host.player, other).isEmpty());
        assertEquals(CrucibleStation.ID, host.open(crucible).type().id());
    }

    @Test
    void eachResearchTableStationOpensFromEitherHalfAnchoredToTheMainHalf() throws Exception {
        for (int meta = 2; meta <= 5; meta++) {
            Host host = new Host();
            BlockPos main = host.table(meta, new BlockPos(0, 64, 0));
            // The second half is taken one step from main, in the direction built from meta.
            BlockPos partner = main.m_121945_(Direction.m_122376_(meta));
            var fromPartner = host.open(partner);
            assertEquals(ResearchTableStation.id(meta), fromPartner.type().id());
            // Opening from the second half must still anchor at main, so both halves share one
            // context.
            assertEquals(main, fromPartner.pos());
            assertEquals(fromPartner, host.open(main));
            host.player.m_20260_(true);
            Diegesis.close(host.player);
            assertTrue(Diegesis.use(host.player, partner).isEmpty());
        }
    }

    @Test
    void clientSetupGivesEveryStationABehaviour() {
        new Host();
        Set<Object> ids = new HashSet<>(ResearchTableStation.IDS);
        ids.add(CrucibleStation.ID);
        // Both sides are compared as HashSets, so registration order does not matter; an extra or
        // missing id on either side fails.
        assertEquals(ids, new HashSet<>(Diegesis.stations().keySet()));
        assertEquals(ids, new HashSet<>(DiegesisClient.behaviors()));
    }
}
