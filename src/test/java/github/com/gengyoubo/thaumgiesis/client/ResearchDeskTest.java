/*
 * Drives the research desk's client view end to end. open() seeds the player's aspect pools
 * through the legacy Thaumcraft knowledge object, opens a research table station, readies the
 * "desk" scene and sets the ink tools down. The helpers move the pointer in desk-plane
 * coordinates, run one 0.05 s client frame and click. Assertions read the station's NBT data, the
 * view caption, vertex counts and strings in the view buffers, and the tooltips and strings the
 * frame's GuiGraphics collected. Palette cells sit in a four-column grid from (6.3, 1.2), and the
 * note's hex grid is centred at (24, 8.9).
 */
package github.com.gengyoubo.thaumgiesis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.station.StationContext;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntityRenderer;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.thaumgiesis.Host;

import java.util.Collections;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The research desk's drawing, writing, mixing, notices and tooltips, and the rules they rest on. */
class ResearchDeskTest {
    /**
     * Hex size for a flat-top axial layout: 11 / (3·√3) ≈ 2.117. Neighbouring columns are
     * therefore 1.5·HEX ≈ 3.175 apart in x, and one step of r moves √3·HEX = 11/3 ≈ 3.667 in z.
     */
    private static final float HEX = 11f / (3f * (float) Math.sqrt(3));
    /**
     * These are set by open(), which every test calls before the helpers read them.
     */
    private Host host;
    private StationContext station;
    private StationView view;

    @Test
    void drawsTheDeskInPlaceOfTheParkedBlockDrawingUntilClose() throws Exception {
        open(0, "aer", 3, "ignis", 2, "lux", 1);
        LegacyBlockEntity table = (LegacyBlockEntity) host.level.m_7702_(station.pos());
        var renderer = (LegacyBlockEntityRenderer) Minecraft.getInstance().getBlockEntityRenderDispatcher().m_112265_(table);
        // Frames used for counting are all taken with the pointer at (16, 0.5), where no tooltip
        // shows, so before and after counts compare like with like.
        at(16, 0.5f);
        int bare = colour();
        note(note());
        at(16, 0.5f);
        assertTrue(colour() - bare >= 7 * 96);
        assertTrue(view.buffers().strings().containsAll(List.of("ASPECT_LINKS", "3", "2", "1", "+")));
        assertEquals(4, view.buffers().vertices("entity_cutout"));
        assertTrue(view.buffers().vertices("entity") > 0);
        int before = colour(), drawn = renderer.drawn;
        // Places lux on the centre hex through the server action rather than the pen; the expected
        // rise is 128 + 16 + 8 = 152 colour vertices.
        view.sendAction("place", hex(0, 0, "lux"));
        at(16, 0.5f);
        assertEquals(128 + 2 * 8 + 8, colour() - before);
        assertTrue(view.buffers().strings().contains("Complete"));
        // While the desk is open, the renderer call must not raise drawn, since the desk draws in
        // the block's place; after close the same call draws once more.
        renderer.m_6922_(table, 0, new PoseStack(), view.buffers(), 0, 0);
        assertEquals(drawn, renderer.drawn);
        Diegesis.close(host.player);
        renderer.m_6922_(table, 0, new PoseStack(), view.buffers(), 0, 0);
        assertEquals(drawn + 1, renderer.drawn);
    }

    @Test
    void writesWithThePenAndInsertsAndTakesByClicking() throws Exception {
        open(0, "aer", 2, "ignis", 1);
        note(note());
        assertTrue(data().m_128471_("tools") && data().m_128471_("note"));
        assertEquals("Pick up the pen.", next());
        // (3.5, 3.5) is the tools spot, and with the pen down a click there picks it up; each
        // next() runs a frame and then reads the step caption.
        click(3.5f, 3.5f, 0);
        assertEquals("Dip the pen in an aspect.", next());
        click(cellX(0), cellZ(0), 0);
        assertEquals("Write the aspect on the note.", next());
        at(16, 0.5f);
        int before = colour();
        // Keeps the centre of hex (0, -1) for the right click below that erases it.
        float[] spot = at(0, -1);
        view.click("desk", 0);
        assertEquals("aer", cell(0, -1).m_128461_("a"));
        assertEquals(1, data().m_128469_("pool").m_128451_("aer"));
        at(16, 0.5f);
        assertTrue(colour() > before);
        click(spot[0], spot[1], 1);
        assertFalse(cell(0, -1).m_128441_("a"));
        click(3.5f, 3.5f, 0);
        assertEquals("Pick up the pen.", next());
        click(3.5f, 3.5f, 0);
        assertEquals("Dip the pen in an aspect.", next());
        // The left click sets the held pen down. The right clicks on the tools spot and the note
        // spot (17.8, 2.3) then return both items, leaving two non-empty inventory stacks.
        click(3.5f, 3.5f, 0);
        click(3.5f, 3.5f, 1);
        click(17.8f, 2.3f, 1);
        assertFalse(data().m_128471_("tools") || data().m_128471_("note"));
        assertEquals(2, host.player.m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_()).count());
    }

    @Test
    void twoDippedAspectsInTheDishesCombineAndARightClickEmptiesADish() throws Exception {
        open(0, "aer", 2, "ignis", 2);
        // Picks up the pen, dips aer, drops it in the dish at (3.5, 8.5), then right clicks that
        // dish to empty it.
        click(3.5f, 3.5f, 0);
        click(cellX(0), cellZ(0), 0);
        click(3.5f, 8.5f, 0);
        click(3.5f, 8.5f, 1);
        click(cellX(1), cellZ(1), 0);
        click(3.5f, 12f, 0);
        // After the emptied dish, aer is still at its starting count of 2.
        assertEquals(2, data().m_128469_("pool").m_128451_("aer"));
        click(cellX(0), cellZ(0), 0);
        // Aer now in the first dish meets the ignis in the other: each falls from 2 to 1 and one
        // lux is made.
        click(3.5f, 8.5f, 0);
        CompoundTag pool = data().m_128469_("pool");
        assertEquals(List.of(1, 1, 1), List.of(pool.m_128451_("aer"), pool.m_128451_("ignis"), pool.m_128451_("lux")));
        at(16, 0.5f);
        assertTrue(DiegesisClient.graphics().strings.contains("Discovered Lux!"));
    }

    @Test
    void gainsSlideInAsNoticesForThreeSecondsAndThePointerSpotGivesItsTooltip() throws Exception {
        open(0, "aer", 2, "ignis", 2);
        // Moves the clock 3001 ms, past the three-second notice time, before the tooltip checks.
        Util.advance(3001);
        assertEquals("", tipAt(16, 0.5f));
        assertEquals("Pick up the pen|Ink: 100%", tipAt(3.5f, 3.5f));
        assertEquals("Aer|Primal aspect|Have 2", tipAt(cellX(0), cellZ(0)));
        assertEquals("Mixing dish: drop an aspect in", tipAt(3.5f, 12f));
        assertEquals("Place a research note", tipAt(24, 8.9f));
        CompoundTag pair = new CompoundTag();
        pair.m_128359_("first", "aer");
        pair.m_128359_("second", "ignis");
        // Two combines give two gain notices but only one discovery, since lux is new only the
        // first time.
        view.sendAction("combine", pair);
        view.sendAction("combine", pair);
        at(16, 0.5f);
        List<String> notices = DiegesisClient.graphics().strings;
        assertEquals(2, Collections.frequency(notices, "Gained 1 of Lux"));
        assertEquals(1, Collections.frequency(notices, "Discovered Lux!"));
        Util.advance(3001);
        at(16, 0.5f);
        assertTrue(DiegesisClient.graphics().strings.isEmpty());
    }

    @Test
    void refusesAnEmptyAspectAndDryToolsWithTheirCaptions() throws Exception {
        // The tools start at Damage 100, which the test expects to be dry, and ordo is seeded with
        // a pool of zero.
        open(100, "aer", 1, "ordo", 0);
        note(note());
        click(3.5f, 3.5f, 0);
        click(cellX(1), cellZ(1), 0);
        assertEquals("You have none of that aspect.", caption());
        assertEquals(2f, view.captionSeconds());
        click(cellX(0), cellZ(0), 0);
        at(0, 0);
        view.click("desk", 0);
        assertEquals("The scribing tools are out of ink.", caption());
        assertEquals(2f, view.captionSeconds());
        assertFalse(cell(0, 0).m_128441_("a"));
    }

    @Test
    void cubeRoundingPicksTheHexUnderThePointer() throws Exception {
        open(0, "aer", 1);
        note(note());
        // Cube rounding of (q, r) = (0.48, 0.4) with s = -0.88 gives (0, 0, -1), with errors 0.48,
        // 0.4 and 0.12. q has the largest error, so it is recomputed as -r - s = 1, giving hex (1,
        // 0). Plain rounding would give the empty centre instead.
        assertEquals("Ignis|Primal aspect", tipAt(hexX(0.48f, 0.4f), hexZ(0.48f, 0.4f)));
        assertEquals("Aer|Primal aspect", tipAt(hexX(-0.48f, -0.4f), hexZ(-0.48f, -0.4f)));
        // Here s = -1.15, which rounds to (1, 1, -1) with errors 0.4, 0.45 and 0.15. r has the
        // largest error, so it becomes -q - s = 0, again hex (1, 0) rather than (1, 1).
        assertEquals("Ignis|Primal aspect", tipAt(hexX(0.6f, 0.55f), hexZ(0.6f, 0.55f)));
        assertEquals("", tipAt(hexX(0, 0), hexZ(0, 0)));
        assertEquals("Right click to take the note", tipAt(17.8f, 2.3f));
    }

    @Test
    void palettePagingWrapsAndStaysInRangeWhenTheListShrinks() throws Exception {
        open(-1);
        // Replaces the state with 45 aspects, t00 to t44, one each. Pages start at T00, T20 and
        // T40, so 20 cells per page give 3 pages.
        station.state().setData(pool(45));
        assertEquals("T00|Have 1", tipAt(cellX(0), cellZ(0)));
        // (14, 13.8) pages forward and (7, 13.8) pages back, and both wrap between the first and
        // last page.
        click(14, 13.8f, 0);
        click(14, 13.8f, 0);
        assertEquals("T40|Have 1", tipAt(cellX(0), cellZ(0)));
        assertTrue(view.buffers().strings().contains("\u2039  3/3  \u203a"));
        click(14, 13.8f, 0);
        assertEquals("T00|Have 1", tipAt(cellX(0), cellZ(0)));
        click(7, 13.8f, 0);
        assertEquals("T40|Have 1", tipAt(cellX(0), cellZ(0)));
        // Scroll +1 steps back one page and -1 steps forward.
        view.scroll("desk", 1);
        assertEquals("T20|Have 1", tipAt(cellX(0), cellZ(0)));
        view.scroll("desk", -1);
        assertEquals("T40|Have 1", tipAt(cellX(0), cellZ(0)));
        // Shrinking to 25 aspects leaves 2 pages, so the out-of-range page 3 settles on the last
        // page, which starts at T20.
        station.state().setData(pool(25));
        assertEquals("T20|Have 1", tipAt(cellX(0), cellZ(0)));
    }

    @Test
    void losingTheToolsDropsThePenAndTheDippedAspect() throws Exception {
        open(0, "aer", 2);
        note(note());
        click(3.5f, 3.5f, 0);
        click(cellX(0), cellZ(0), 0);
        assertEquals("Write the aspect on the note.", next());
        CompoundTag slot = new CompoundTag();
        slot.m_128405_("slot", 0);
        // Takes the tools out of slot 0 while the pen holds a dipped aer.
        view.sendAction("take", slot);
        // Clicking the tools spot sets them down again; the pen and the dip are gone, so the steps
        // restart at picking up the pen.
        click(3.5f, 3.5f, 0);
        assertTrue(data().m_128471_("tools"));
        assertEquals("Pick up the pen.", next());
        click(3.5f, 3.5f, 0);
        assertEquals("Dip the pen in an aspect.", next());
    }

    @Test
    void aFinishedNoteTakesNoMoreWriting() throws Exception {
        open(0, "aer", 2);
        ItemStack finished = note();
        // Damage 64 on the note makes the desk mark it complete, and writing on it then changes
        // nothing.
        finished.m_41784_().m_128405_("Damage", 64);
        note(finished);
        assertTrue(data().m_128471_("complete"));
        click(3.5f, 3.5f, 0);
        click(cellX(0), cellZ(0), 0);
        at(0, 0);
        view.click("desk", 0);
        assertFalse(cell(0, 0).m_128441_("a"));
        assertEquals(2, data().m_128469_("pool").m_128451_("aer"));
    }

    /**
     * pools holds (name, Integer count) pairs, and an odd number of arguments throws on pools[i +
     * 1]. With spent < 0, open stops after readying the scene and no tools are given. Otherwise,
     * tools with Damage spent go in the main hand, and the closing click on the tools spot sets
     * them on the desk.
     */
    private void open(int spent, Object... pools) throws Exception {
        host = new Host();
        BlockPos pos = host.table(2, new BlockPos(0, 64, 0));
        var loader = host.bridge.services().loader();
        Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
        Object knowledge = proxy.getClass().getField("playerKnowledge").get(proxy);
        Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
        for (int i = 0; i < pools.length; i += 2) {
            knowledge.getClass().getMethod("addAspectPool", String.class, aspect, short.class).invoke(knowledge,
                    host.player.m_36316_().getName(), aspect.getMethod("getAspect", String.class).invoke(null, pools[i]),
                    (short) (int) (Integer) pools[i + 1]);
        }
        station = host.open(pos);
        view = host.view();
        view.sceneReady("desk");
        if (spent < 0) return;
        ItemStack tools = new ItemStack(ForgeRegistries.ITEMS.getValue(ModernContentBridge.id("Thaumcraft:ItemInkwell")));
        if (spent > 0) tools.m_41784_().m_128405_("Damage", spent);
        host.player.m_21008_(InteractionHand.MAIN_HAND, tools);
        click(3.5f, 3.5f, 0);
    }

    private ItemStack note() throws Exception {
        // Builds a legacy research note for ASPECT_LINKS and turns it into a gameplay ItemStack
        // through the bridge's item snapshot.
        Object note = host.legacy("thaumcraft.common.lib.research.ResearchManager", "createNote", "ASPECT_LINKS");
        return host.bridge.gameplayStack(host.bridge.services().items().snapshot(note));
    }

    /**
     * Hands the stack to the player's f_36095_ via m_142503_, then clicks (24, 8.9), which is both
     * the note spot and the hex grid centre.
     */
    private void note(ItemStack note) {
        host.player.f_36095_.m_142503_(note);
        at(24, 8.9f);
        view.click("desk", 0);
    }

    private static CompoundTag pool(int size) {
        CompoundTag pool = new CompoundTag(), data = new CompoundTag();
        // Keys run t00, t01 and so on; %02d keeps them two digits up to 99.
        for (int i = 0; i < size; i++) pool.m_128405_(String.format("t%02d", i), 1);
        data.m_128365_("pool", pool);
        return data;
    }

    private static CompoundTag hex(int q, int r, String aspect) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("q", q);
        data.m_128405_("r", r);
        data.m_128359_("aspect", aspect);
        return data;
    }

    private CompoundTag data() { return station.state().data(); }

    private CompoundTag cell(int q, int r) {
        // Type 10 is the NBT compound tag, so the hexes list is read as compounds.
        ListTag hexes = data().m_128437_("hexes", 10);
        for (int i = 0; i < hexes.size(); i++) {
            if (hexes.m_128728_(i).m_128451_("q") == q && hexes.m_128728_(i).m_128451_("r") == r) return hexes.m_128728_(i);
        }
        throw new AssertionError("no hex " + q + ":" + r);
    }

    private String caption() { return view.caption().getString(); }

    private String next() {
        // Runs one 0.05 s frame before reading, so the caption follows the behaviour's latest
        // frame.
        DiegesisClient.frame(0.05f);
        return caption();
    }

    /**
     * Counts the vertices in the "colour" buffer, which each frame clears and refills.
     */
    private int colour() { return view.buffers().vertices("colour"); }

    /**
     * Cells are laid out in four columns 2.25 apart, plus 1.1. For cell 5: x = 6.3 + 1·2.25 + 1.1
     * = 9.65 and z = 1.2 + 1·2.25 + 1.1 = 4.55.
     */
    private static float cellX(int i) { return 6.3f + i % 4 * 2.25f + 1.1f; }

    private static float cellZ(int i) { return 1.2f + i / 4 * 2.25f + 1.1f; }

    /**
     * Maps axial coordinates to the desk around (24, 8.9), and x depends on q alone. Hex (1, 0)
     * lands at x ≈ 27.18 and z = 8.9 + 11/3·0.5 ≈ 10.73.
     */
    private static float hexX(float q, float r) { return 24 + HEX * 1.5f * q; }

    private static float hexZ(float q, float r) { return 8.9f + HEX * (float) Math.sqrt(3) * (r + q / 2); }

    private float[] at(int q, int r) {
        at(hexX(q, r), hexZ(q, r));
        return new float[] { hexX(q, r), hexZ(q, r) };
    }

    /**
     * Sets the pointer on the desk plane at y = 0, then runs a frame so that hover and tooltips
     * follow it.
     */
    private void at(float x, float z) {
        view.setPointer("desk", new Vector3f(x, 0, z));
        DiegesisClient.frame(0.05f);
    }

    private void click(float x, float z, int button) {
        at(x, z);
        view.click("desk", button);
    }

    private String tipAt(float x, float z) {
        at(x, z);
        List<List<String>> tips = DiegesisClient.graphics().tooltips;
        // Returns the first tooltip's lines joined by "|", or "" when the frame drew none.
        return tips.isEmpty() ? "" : String.join("|", tips.get(0));
    }
}
