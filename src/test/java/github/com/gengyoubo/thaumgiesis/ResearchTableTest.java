/*
 * Exercises the research table station: before each test a two-block table is placed and opened
 * through Host.table, and actions are sent as SNBT tags. Results are read from the published state
 * (hint, key, color, hexes, ink, pool, bonus, tools, note, complete) and from the station's
 * effects. Setup reaches into legacy classes by reflection to fill the player's aspect pool,
 * create research notes, look up aspects and add table bonus aspects. Because JUnit makes a new
 * instance, and so a new Host, for each test, the pool and research changes happen on a fresh
 * player each time.
 */
package github.com.gengyoubo.thaumgiesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.station.StationContext;
import com.pockyl.diegesis.api.station.StationContext.Effect;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.thaumgiesis.research.ResearchTableStation;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The research table station's state, insert, take, place, erase and combine through the legacy table, then the rules they rest on. */
class ResearchTableTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);
    private final Host host = new Host();
    private StationContext station;
    private StationView view;

    @BeforeEach
    void open() throws Exception {
        // Runs after the field initializers, so the Host is already new; the table's partner block
        // is placed by Host.table.
        station = host.open(host.table(2, AT));
        view = host.view();
    }

    @Test
    void stateSaysWhatIsMissingThenShowsTheNoteInkAndPool() throws Exception {
        // With no tools the hint is "need_tools". An inkwell with Damage 100 still counts as
        // tools, so the hint moves on to "need_note".
        assertEquals("need_tools", hint());
        pool("aer", 3);
        ItemStack dry = item("Thaumcraft:ItemInkwell");
        dry.m_41784_().m_128405_("Damage", 100);
        hand(dry);
        send("insert", "{slot:0,hand:1b}");
        assertEquals("need_note", hint());
        // The ASPECT_LINKS note lays out 7 hexes, two pre-placed: aer at (-1,0) and ignis at
        // (1,0). Ink reads 0 for the damaged inkwell, so the hint is "no_ink" even though the pool
        // holds aer 3.
        hand(note());
        send("insert", "{slot:1,hand:1b}");
        CompoundTag data = station.state().data();
        assertEquals("ASPECT_LINKS", data.m_128461_("key"));
        assertEquals(0x9966FF, data.m_128451_("color"));
        assertEquals(7, data.m_128437_("hexes", 10).size());
        assertEquals(Map.of("-1,0", "aer", "1,0", "ignis"), placed());
        assertEquals(0F, data.m_128457_("ink"));
        assertEquals(tag("{aer:3}"), data.m_128469_("pool"));
        assertFalse(data.m_128471_("complete"));
        assertEquals("no_ink", hint());
    }

    @Test
    void insertTakesToolsFromTheHandAndANoteFromTheCarriedStack() throws Exception {
        // Tools come from the hand with hand:1b, and the note from the carried stack with no flag.
        // A fresh inkwell reads ink 1.0, and nothing is missing, so the hint is empty.
        hand(item("Thaumcraft:ItemInkwell"));
        send("insert", "{slot:0,hand:1b}");
        assertTrue(host.player.m_21205_().m_41619_());
        host.player.f_36095_.m_142503_(note());
        send("insert", "{slot:1}");
        assertTrue(host.player.f_36095_.m_142621_().m_41619_());
        assertTrue(station.state().data().m_128471_("tools") && station.state().data().m_128471_("note"));
        assertEquals(1F, station.state().data().m_128457_("ink"));
        assertEquals("", hint());
    }

    @Test
    void takeGivesTheNoteAndTheToolsBackToTheInventory() throws Exception {
        ready();
        // Taken items go back to the inventory: the note to the first inventory slot, then the
        // inkwell.
        send("take", "{slot:1}");
        assertEquals("note_taken", hint());
        assertFalse(station.state().data().m_128471_("note"));
        assertTrue(ItemStack.m_150942_(note(), host.player.m_150109_().f_35974_.get(0)));
        send("take", "{slot:0}");
        assertEquals("tools_taken", hint());
        assertEquals(1, host.player.m_150109_().m_18947_(item("Thaumcraft:ItemInkwell").m_41720_()));
    }

    @Test
    void placeSpendsPoolAndInkOntoHexesAndEraseClearsOne() throws Exception {
        pool("aer", 2);
        pool("ignis", 1);
        pool("lux", 1);
        ready();
        // Each placement spends one aspect from the pool (aer 2→1, ignis 1→0) and 0.01 ink
        // (1.0→0.98). The erase clears only (0,-1), and lux at (0,0) then completes the note.
        send("place", "{q:0,r:-1,aspect:\"aer\"}");
        send("place", "{q:0,r:1,aspect:\"ignis\"}");
        assertEquals(Map.of("-1,0", "aer", "1,0", "ignis", "0,-1", "aer", "0,1", "ignis"), placed());
        assertEquals(tag("{aer:1,ignis:0,lux:1}"), station.state().data().m_128469_("pool"));
        assertEquals(0.98F, station.state().data().m_128457_("ink"), 1e-6F);
        send("erase", "{q:0,r:-1}");
        assertEquals(Map.of("-1,0", "aer", "1,0", "ignis", "0,1", "ignis"), placed());
        send("place", "{q:0,r:0,aspect:\"lux\"}");
        assertEquals("complete", hint());
    }

    @Test
    void combineAddsTheCompoundToThePoolWithAResearchGainedEffect() throws Exception {
        pool("aer", 2);
        pool("ignis", 2);
        pool("terra", 1);
        // aer with ignis makes lux in either order, spending both and adding lux each time. The
        // first gain is flagged new:1b, the second new:0b, and both are GAINED effects on "desk".
        send("combine", "{first:\"aer\",second:\"ignis\"}");
        assertEquals("combined", hint());
        send("combine", "{first:\"ignis\",second:\"aer\"}");
        assertEquals(tag("{aer:0,ignis:0,terra:1,lux:2}"), station.state().data().m_128469_("pool"));
        assertEquals(List.of(gained("{aspect:\"lux\",amount:1,new:1b}"), gained("{aspect:\"lux\",amount:1,new:0b}")),
                station.effects());
        // terra with lux is not a combination, so nothing is added and no third effect appears.
        send("combine", "{first:\"terra\",second:\"lux\"}");
        assertEquals("no_combination", hint());
        assertEquals(2, station.effects().size());
    }

    @Test
    void anySlotButTheNotesMeansTheTools() throws Exception {
        hand(item("Thaumcraft:ItemInkwell"));
        // Slot 5 on insert and slot -1 on take both address the tools.
        send("insert", "{slot:5,hand:1b}");
        assertTrue(station.state().data().m_128471_("tools"));
        send("take", "{slot:-1}");
        assertEquals("tools_taken", hint());
        assertFalse(station.state().data().m_128471_("tools"));
    }

    @Test
    void refusedInsertsHintWhyAndLeaveTheHandAsItWas() throws Exception {
        ItemStack stones = new ItemStack(item("minecraft:stone").m_41720_(), 3);
        hand(stones.m_41777_());
        // Stone into the note slot is refused as "not_a_note", and the comparison checks the hand
        // still holds all 3 stones.
        send("insert", "{slot:1,hand:1b}");
        assertEquals("not_a_note", hint());
        assertTrue(ItemStack.m_41728_(stones, host.player.m_21205_()));
        ItemStack note = note();
        // A note into the tools slot from the cursor is refused as "not_tools" and stays carried.
        host.player.f_36095_.m_142503_(note.m_41777_());
        send("insert", "{slot:0}");
        assertEquals("not_tools", hint());
        assertTrue(ItemStack.m_41728_(note, host.player.f_36095_.m_142621_()));
        hand(item("Thaumcraft:ItemInkwell"));
        send("insert", "{slot:0,hand:1b}");
        // A second inkwell while tools are already in place is refused as "not_tools", and the
        // hand keeps its one inkwell.
        hand(item("Thaumcraft:ItemInkwell"));
        send("insert", "{slot:0,hand:1b}");
        assertEquals("not_tools", hint());
        assertEquals(1, host.player.m_21205_().m_41613_());
        assertFalse(station.state().data().m_128471_("note"));
    }

    @Test
    void combiningWithALackingAspectSpendsNothing() throws Exception {
        pool("aer", 2);
        // With ignis missing nothing is spent: the pool stays at aer 2 and no effect is recorded.
        send("combine", "{first:\"aer\",second:\"ignis\"}");
        assertEquals("no_combination", hint());
        assertEquals(tag("{aer:2}"), station.state().data().m_128469_("pool"));
        assertTrue(station.effects().isEmpty());
    }

    @Test
    void thePoolIsSpentBeforeTheTablesBonus() throws Exception {
        pool("aer", 1);
        pool("ignis", 1);
        // The bonus aspects live on the legacy tile's public bonusAspects field, and each gets 1
        // through its add(aspect, int) method.
        Object tile = ((LegacyBlockEntity) station.blockEntity()).legacy();
        Object bonus = tile.getClass().getField("bonusAspects").get(tile);
        for (String tag : new String[] {"aer", "ignis"}) {
            Object aspect = aspect(tag);
            bonus.getClass().getMethod("add", aspect.getClass(), int.class).invoke(bonus, aspect, 1);
        }
        // The first combine spends the pool's aer and ignis and leaves the bonus at 1 each; the
        // second has only the bonus left, spends it, and makes lux 2.
        send("combine", "{first:\"aer\",second:\"ignis\"}");
        assertEquals(tag("{aer:0,ignis:0,lux:1}"), station.state().data().m_128469_("pool"));
        assertEquals(tag("{aer:1,ignis:1}"), station.state().data().m_128469_("bonus"));
        send("combine", "{first:\"aer\",second:\"ignis\"}");
        assertEquals(tag("{aer:0,ignis:0,lux:2}"), station.state().data().m_128469_("pool"));
        assertEquals(new CompoundTag(), station.state().data().m_128469_("bonus"));
    }

    @Test
    void aTableTheLegacyCannotWorkPublishesUnavailable() throws Exception {
        BlockPos other = host.table(2, new BlockPos(8, 64, 0));
        // The second table's block entity wraps a legacy crucible tile. The station then publishes
        // only the "unavailable" hint, and an insert leaves the state and the inkwell in the hand
        // unchanged.
        Object crucible = host.bridge.services().loader().loadClass("thaumcraft.common.tiles.TileCrucible")
                .getConstructor().newInstance();
        host.level.setBlockEntity(new LegacyBlockEntity(other, host.level.m_8055_(other), crucible));
        station = host.open(other);
        view = host.view();
        assertEquals(tag("{hint:\"unavailable\"}"), station.state().data());
        hand(item("Thaumcraft:ItemInkwell"));
        send("insert", "{slot:0,hand:1b}");
        assertEquals(tag("{hint:\"unavailable\"}"), station.state().data());
        assertFalse(host.player.m_21205_().m_41619_());
    }

    private String hint() { return station.state().data().m_128461_("hint"); }

    private void send(String action, String data) { view.sendAction(action, tag(data)); }

    private static CompoundTag tag(String snbt) { return TagParser.m_129359_(snbt); }

    /**
     * Builds the expected effect, a ResearchTableStation.GAINED on "desk" with the given data, for
     * comparison with station.effects().
     */
    private static Effect gained(String data) { return new Effect(ResearchTableStation.GAINED, "desk", tag(data)); }

    private static ItemStack item(String name) { return new ItemStack(ForgeRegistries.ITEMS.getValue(ModernContentBridge.id(name))); }

    private void hand(ItemStack stack) { host.player.m_21008_(InteractionHand.MAIN_HAND, stack); }

    /**
     * Creates the legacy note for a research key, snapshots it through the bridge's item service,
     * and turns that snapshot into a gameplay stack.
     */
    private ItemStack note() throws Exception {
        Object legacy = host.legacy("thaumcraft.common.lib.research.ResearchManager", "createNote", "ASPECT_LINKS");
        return host.bridge.gameplayStack(host.bridge.services().items().snapshot(legacy));
    }

    private void ready() throws Exception {
        hand(item("Thaumcraft:ItemInkwell"));
        send("insert", "{slot:0,hand:1b}");
        hand(note());
        send("insert", "{slot:1,hand:1b}");
    }

    private Object aspect(String tag) throws Exception { return host.legacy("thaumcraft.api.aspects.Aspect", "getAspect", tag); }

    /**
     * Adds to this player's aspect pool through the legacy proxy's playerKnowledge, keyed by
     * profile name; the amount is cast to short.
     */
    private void pool(String tag, int amount) throws Exception {
        Object proxy = host.bridge.services().loader().loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
        Object knowledge = proxy.getClass().getField("playerKnowledge").get(proxy);
        Object aspect = aspect(tag);
        knowledge.getClass().getMethod("addAspectPool", String.class, aspect.getClass(), short.class)
                .invoke(knowledge, host.player.m_36316_().getName(), aspect, (short) amount);
    }

    /**
     * Reads the "hexes" list as compound tags (NBT type 10) and keeps only the entries that carry
     * an "a" value, keyed "q,r". Comparing with Map.of makes the order irrelevant.
     */
    private Map<String, String> placed() {
        Map<String, String> placed = new TreeMap<>();
        for (Tag hex : station.state().data().m_128437_("hexes", 10)) {
            CompoundTag at = (CompoundTag) hex;
            if (at.m_128441_("a")) placed.put(at.m_128451_("q") + "," + at.m_128451_("r"), at.m_128461_("a"));
        }
        return placed;
    }
}
