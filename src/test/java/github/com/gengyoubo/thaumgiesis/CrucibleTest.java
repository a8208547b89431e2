/*
 * Exercises the crucible station's server side by sending actions through the view and reading
 * back the published state tag, whose keys are heat, water, essentia and hint. The constructor
 * places and opens a crucible and readies its scene, and JUnit builds a new instance, and so a
 * fresh Host, for each test. act() flags the action to use the main-hand stack, while a bare
 * sendAction with an empty tag uses the carried stack instead. heat() writes straight into the
 * legacy tile, so a change only appears in the state after the next publish.
 */
package github.com.gengyoubo.thaumgiesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.station.StationContext;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The crucible station's published state, pour, dissolve and craft through the legacy crucible, and the rules they rest on. */
class CrucibleTest {
    private final Host host = new Host();
    private final BlockPos pos = new BlockPos(0, 64, 0);
    private final StationContext station;
    private final StationView view;

    /**
     * The station is opened before any test step, so the state published on open reflects an
     * empty, cold crucible.
     */
    CrucibleTest() throws Exception {
        host.place("Thaumcraft:blockMetalDevice", 0, pos);
        station = host.open(pos);
        view = host.view();
        view.sceneReady("broth", "hand", "mouth");
    }

    private static Item item(String name) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", name)); }

    private void hold(Item item, int count) { host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count)); }

    /**
     * The "hand" flag makes the action use the main-hand stack; without it the carried stack is
     * used, as the cold-pour test shows.
     */
    private void act(String action) {
        CompoundTag data = new CompoundTag();
        data.m_128379_("hand", true);
        view.sendAction(action, data);
    }

    private void heat(int heat) throws Exception {
        Object tile = ((LegacyBlockEntity) host.level.m_7702_(pos)).legacy();
        tile.getClass().getField("heat").setShort(tile, (short) heat);
    }

    /**
     * Water goes in before the heat because only pouring works on a cold crucible; dissolving
     * needs heat.
     */
    private void boiling() throws Exception {
        hold(Items.f_42447_, 1);
        act("use_item");
        heat(200);
    }

    private void dissolve(String name) {
        hold(item(name), 1);
        act("dissolve");
    }

    private CompoundTag state() { return station.state().data(); }

    @Test
    void publishesOnOpenAndEveryFifthTick() throws Exception {
        assertEquals(TagParser.m_129359_("{heat:0,water:0,essentia:{},hint:\"dry\"}"), state());
        hold(Items.f_42447_, 1);
        act("use_item");
        Diegesis.close(host.player);
        host.open(pos);
        assertEquals("heating", state().m_128461_("hint"));
        heat(200);
        for (int tick = 1; tick < 5; tick++) Diegesis.tick(host.level);
        assertEquals(0, state().m_128451_("heat"));
        Diegesis.tick(host.level);
        assertEquals(TagParser.m_129359_("{heat:200,water:1000,essentia:{},hint:\"\"}"), state());
    }

    @Test
    void aWaterBucketFillsTheTankAndLeavesTheEmptyBucket() {
        hold(Items.f_42447_, 1);
        act("use_item");
        assertEquals(1000, state().m_128451_("water"));
        assertEquals("heating", state().m_128461_("hint"));
        assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42446_), host.player.m_21205_()));
        assertEquals(Items.f_42447_, view.node("hand").orElseThrow().visual().item());
        // A second bucket into a full tank is refused: the hint is "full" and the hand keeps the
        // full bucket.
        hold(Items.f_42447_, 1);
        act("use_item");
        assertEquals("full", state().m_128461_("hint"));
        assertTrue(host.player.m_21205_().m_150930_(Items.f_42447_));
    }

    @Test
    void dissolvingAddsTheItemsAspectsAndTakesOneItem() throws Exception {
        boiling();
        // Coal and then a single stone give ignis 2, potentia 2 and terra 2. The stone's only item
        // is taken, so the hand ends up empty, and the last sound played is asserted.
        hold(item("coal"), 3);
        act("dissolve");
        dissolve("stone");
        assertEquals(TagParser.m_129359_("{ignis:2,potentia:2,terra:2}"), state().m_128469_("essentia"));
        assertEquals("dissolved", state().m_128461_("hint"));
        assertTrue(host.player.m_21205_().m_41619_());
        assertEquals(SoundEvents.f_11773_, host.level.sounds.get(host.level.sounds.size() - 1).sound());
        // A stick yields no essentia, so the hint is "no_essentia", the three aspects stay, and
        // the stick is left in the hand.
        hold(item("stick"), 1);
        act("dissolve");
        assertEquals("no_essentia", state().m_128461_("hint"));
        assertEquals(3, state().m_128469_("essentia").m_128431_().size());
        assertEquals(1, host.player.m_21205_().m_41613_());
    }

    @Test
    void aCatalystCraftsOnlyTheResearchedRecipeThenABucketTopsItUp() throws Exception {
        boiling();
        dissolve("coal");
        dissolve("stone");
        // Without ALCHEMY_GLOW the redstone is refused with "no_recipe". After research the same
        // action crafts: water 1000→950, coal's ignis and potentia are spent, leaving terra 2,
        // redstone 2→1, one glowstone dust, and one more crafting event.
        hold(item("redstone"), 2);
        act("use_item");
        assertEquals("no_recipe", state().m_128461_("hint"));
        host.legacy("thaumcraft.common.lib.research.ResearchManager", "completeResearch",
                host.player.m_36316_().getName(), "ALCHEMY_GLOW");
        Object events = host.legacy("cpw.mods.fml.common.FMLCommonHandler", "instance");
        int fired = ((List<?>) events.getClass().getField("craftingEvents").get(events)).size();
        act("use_item");
        assertEquals(TagParser.m_129359_("{heat:200,water:950,essentia:{terra:2},hint:\"crafted\"}"), state());
        assertEquals(1, host.player.m_150109_().m_18947_(item("glowstone_dust")));
        assertEquals(1, host.player.m_150109_().m_18947_(item("redstone")));
        assertEquals(fired + 1, ((List<?>) events.getClass().getField("craftingEvents").get(events)).size());
        // A bucket after the craft refills 950→1000 with the hint "filled".
        hold(Items.f_42447_, 1);
        act("use_item");
        assertEquals(TagParser.m_129359_("{heat:200,water:1000,essentia:{terra:2},hint:\"filled\"}"), state());
    }

    @Test
    void onlyPouringWorksColdAndTheHandWaitsForAnEmptyCursor() throws Exception {
        // An empty action tag uses the carried bucket, which fills the tank even cold and leaves
        // the empty bucket carried.
        host.player.f_36095_.m_142503_(new ItemStack(Items.f_42447_));
        view.sendAction("use_item", new CompoundTag());
        assertEquals(1000, state().m_128451_("water"));
        assertEquals(Items.f_42446_, host.player.f_36095_.m_142621_().m_41720_());
        // Cold, a hand dissolve does nothing. Once heated, it still does nothing while a stone is
        // carried: the hand coal stays at 1 and the stone stays on the cursor.
        host.player.f_36095_.m_142503_(ItemStack.f_41583_);
        dissolve("coal");
        assertEquals(0, state().m_128469_("essentia").m_128431_().size());
        assertEquals(1, host.player.m_21205_().m_41613_());
        heat(200);
        host.player.f_36095_.m_142503_(new ItemStack(item("stone")));
        act("dissolve");
        assertEquals(0, state().m_128469_("essentia").m_128431_().size());
        assertEquals(1, host.player.m_21205_().m_41613_());
        assertTrue(ItemStack.m_41728_(new ItemStack(item("stone")), host.player.f_36095_.m_142621_()));
    }

    @Test
    void aFailedLegacyTilePublishesUnavailableUntilTheBlockEntityChanges() throws Exception {
        // The block entity wraps a plain Object, so after five ticks the state is only the
        // "unavailable" hint and use_item leaves the bucket in the hand.
        host.level.setBlockEntity(new LegacyBlockEntity(pos, host.level.m_8055_(pos), new Object()));
        for (int tick = 0; tick < 5; tick++) Diegesis.tick(host.level);
        assertEquals(TagParser.m_129359_("{hint:\"unavailable\"}"), state());
        hold(Items.f_42447_, 1);
        act("use_item");
        assertTrue(host.player.m_21205_().m_150930_(Items.f_42447_));
        // Placing the crucible again replaces the block entity, and the next five ticks republish
        // the normal "dry" state.
        host.place("Thaumcraft:blockMetalDevice", 0, pos);
        for (int tick = 0; tick < 5; tick++) Diegesis.tick(host.level);
        assertEquals("dry", state().m_128461_("hint"));
    }
}
