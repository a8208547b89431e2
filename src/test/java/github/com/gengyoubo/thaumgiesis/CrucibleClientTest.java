/*
 * Drives the crucible station's client view end to end: mouth clicks, the toss and pour
 * animations, the goggles essentia readout, the recipe book, and the mixin that suppresses the
 * legacy goggles overlay. Each test calls crucible() first, which places the legacy crucible, sets
 * its heat, opens the station and readies the named scene nodes. Time moves forward only through
 * DiegesisClient.frame(seconds) and Util.advance, so each assertion follows a fixed count of
 * frames. Results are read back from the view's caption, nodes, buffers, particles and streams,
 * and from the strings and tooltips that DiegesisClient.graphics() last drew.
 */
package github.com.gengyoubo.thaumgiesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.DiegesisParticles;
import com.pockyl.diegesis.api.client.NodeView;
import com.pockyl.diegesis.api.client.StationView;

import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftGoggles;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The crucible's client view (caption, mouth clicks, toss and pour), goggles readout, recipe book and goggles mixin, through the mod's client setup. */
class CrucibleClientTest {
    private static final Item COAL = item("coal");
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host with
     * a fresh level and player, and the views left open by earlier tests are closed.
     */
    private final Host host = new Host();
    private final BlockPos pos = new BlockPos(0, 64, 0);
    /**
     * Assigned by crucible() and replaced by reopen(), so any test that touches the view has to
     * call crucible() first.
     */
    private StationView view;

    @Test
    void captionReadsTheEnglishLineOfTheHintOrTheGuideWhenEmpty() throws Exception {
        // A cold crucible (heat 0) with water poured in publishes the "heating" hint, and the
        // caption shows that hint's English line.
        crucible(0, false);
        pour();
        assertEquals("The water is heating up.", caption());
        // After reopening with heat 200, five ticks republish the state with an empty hint
        // (CrucibleTest shows a publish on every fifth tick), so the caption falls back to the
        // guide line.
        reopen();
        heat(200);
        for (int tick = 0; tick < 5; tick++) Diegesis.tick(host.level);
        assertEquals("Pour water in, heat it, then drop items into the broth.", caption());
    }

    @Test
    void mouthClicksDissolveOrUseTheCarriedOrHeldItemAtTheCursor() throws Exception {
        crucible(200, false, "broth", "mouth", "hand");
        // The cursor is set before pouring because the hand node's first move, asserted just
        // below, is computed from this cursor.
        view.setCursor(new Vector3f(3F, 0F, 12F));
        pour();
        assertEquals(new NodeView.Move("move", 3F, 22F, 6F, 0F), moves("hand").get(0));
        assertTrue(host.player.m_21205_().m_150930_(Items.f_42446_));
        // The hand and the carried stack each hold 2 coal; a button-0 click takes 2→1 from the
        // carried stack and leaves the hand at 2, so the carried stack is used first.
        hold(COAL, 2);
        carry(COAL, 2);
        view.click("mouth", 0);
        assertEquals(1, host.player.f_36095_.m_142621_().m_41613_());
        assertEquals(2, host.player.m_21205_().m_41613_());
        // Once the carried stack is emptied (Items.f_41852_, count 0), the same click falls back
        // to the hand, taking it from 2 to 1.
        carry(Items.f_41852_, 0);
        view.click("mouth", 0);
        assertEquals(1, host.player.m_21205_().m_41613_());
        // Each coal adds ignis 2 and potentia 2 (as CrucibleTest shows), so the two dissolved coal
        // give 4 of each.
        assertEquals("{ignis:4,potentia:4}", view.state().data().m_128469_("essentia").toString());
        // With ALCHEMY_GLOW researched, a button-1 click with one redstone carried crafts: the
        // carried stack empties and one glowstone dust lands in the inventory.
        research("ALCHEMY_GLOW");
        carry(item("redstone"), 1);
        view.click("mouth", 1);
        assertTrue(host.player.f_36095_.m_142621_().m_41619_());
        assertEquals(1, host.player.m_150109_().m_18947_(item("glowstone_dust")));
        assertEquals("Something forms in the broth!", caption());
        // The craft used up some water (CrucibleTest: 1000→950), so pouring again is accepted and
        // the caption becomes "Water poured in."
        pour();
        assertEquals("Water poured in.", caption());
    }

    @Test
    void tossAndPourRunThroughTheirFramesThenShowTheCarriedItem() throws Exception {
        crucible(200, false, "broth", "mouth", "hand");
        pour();
        carry(COAL, 2);
        // The toss hides the carried item while it flies; the hand node still shows the
        // Items.f_42447_ from the pour because that animation is still playing.
        view.click("mouth", 0);
        assertTrue(view.isCarriedHidden());
        NodeView hand = view.node("hand").orElseThrow();
        assertEquals(Items.f_42447_, hand.visual().item());
        // After the first 0.1 s frame the tossed coal sits in the item buffer while in flight.
        DiegesisClient.frame(0.1F);
        assertEquals(List.of(COAL), view.buffers().items().stream().map(ItemStack::m_41720_).toList());
        // By 0.4 s the toss has landed: one bubble, an empty buffer, and the carried item is still
        // hidden because the pour is still running and the hand node is visible.
        frames(3, 0.1F);
        assertEquals(1, particles(DiegesisParticles.BUBBLE));
        assertTrue(view.buffers().items().isEmpty() && view.isCarriedHidden() && hand.isVisible());
        // 16 more frames (2.0 s total) finish the pour: still one bubble, one droplet, and
        // "crucible_pour" streams. The hand node switches to Items.f_42446_, then hides, and the
        // carried item shows again.
        frames(16, 0.1F);
        assertEquals(1, particles(DiegesisParticles.BUBBLE));
        assertEquals(1, particles(DiegesisParticles.DROPLET));
        assertFalse(view.streams().isEmpty());
        assertTrue(view.streams().stream().allMatch(stream -> stream.key().equals("crucible_pour")));
        assertEquals(Items.f_42446_, hand.visual().item());
        assertFalse(hand.isVisible() || view.isCarriedHidden());
    }

    @Test
    void atMostTwelveTossesFlyAndAPourWithoutAHandNodeKeepsTheItemShown() throws Exception {
        // Without a "hand" node the pour never hides the carried item, which the next assertion
        // checks.
        crucible(200, false, "broth", "mouth");
        pour();
        assertFalse(view.isCarriedHidden());
        // Thirteen clicks each toss one coal from a stack of 13, but only 12 are in flight after
        // the first frame, and only 12 bubbles appear once they land.
        carry(COAL, 13);
        for (int toss = 0; toss < 13; toss++) view.click("mouth", 0);
        DiegesisClient.frame(0.01F);
        assertEquals(12, view.buffers().items().size());
        DiegesisClient.frame(0.5F);
        assertEquals(12, particles(DiegesisParticles.BUBBLE));
    }

    @Test
    void wornGogglesRevealTheEssentiaReadout() throws Exception {
        // With water but no helmet, the goggles readout draws nothing.
        crucible(200, true, "broth", "mouth");
        DiegesisClient.frame(0.05F);
        assertEquals(List.of(), strings());
        // A Fortress helmet shows the readout only when its tag carries goggles:1b; with an empty
        // tag it still draws nothing.
        wear("Thaumcraft:ItemHelmetFortress", "{}");
        DiegesisClient.frame(0.05F);
        assertEquals(List.of(), strings());
        wear("Thaumcraft:ItemHelmetFortress", "{goggles:1b}");
        DiegesisClient.frame(0.05F);
        assertEquals(List.of("No essentia in the broth"), strings());
        wear("Thaumcraft:ItemGoggles", "{}");
        // One coal gives the counts "2","2", change labels "+2","+2" and "Total: 4". The mouse at
        // (215, 30) lands on the ignis entry, as the tooltip assertion shows.
        dissolve(COAL);
        DiegesisClient.mouse(215, 30);
        DiegesisClient.frame(0.05F);
        assertEquals(List.of("2", "2", "+2", "+2", "Total: 4"), strings());
        assertEquals(List.of(List.of("Ignis", "Primal aspect", "Have 2")), DiegesisClient.graphics().tooltips);
    }

    @Test
    void onlyEssentiaSnapshotsAfterTheFirstShowChangeLabelsUntilTheyFade() throws Exception {
        crucible(200, true, "broth", "mouth");
        wear("Thaumcraft:ItemGoggles", "{}");
        // The coal is dissolved before reopening, so on the first frame after opening the 2s are
        // the baseline and no "+2" labels appear.
        dissolve(COAL);
        reopen();
        DiegesisClient.frame(0.05F);
        assertEquals(List.of("2", "2", "Total: 4"), strings());
        // A second coal after the baseline shows as "+2" on both aspects, taking the counts to 4
        // and the total to 8.
        dissolve(COAL);
        DiegesisClient.frame(0.05F);
        assertEquals(List.of("4", "4", "+2", "+2", "Total: 8"), strings());
        // Once a second has passed the change labels have faded, and only the counts and the total
        // remain.
        Util.advance(1000L);
        DiegesisClient.frame(0.05F);
        assertEquals(List.of("4", "4", "Total: 8"), strings());
    }

    @Test
    void recipeBookListsTheResearchedRecipeAndShowsItReady() throws Exception {
        crucible(200, true, "broth", "mouth", "recipe_book", "book_open");
        research("ALCHEMY_GLOW");
        wear("Thaumcraft:ItemGoggles", "{}");
        dissolve(COAL);
        NodeView closed = view.node("recipe_book").orElseThrow();
        NodeView open = view.node("book_open").orElseThrow();
        // openBook() clicks the closed book and runs four frames, after which the two book nodes
        // have swapped visibility.
        assertTrue(closed.isVisible() && !open.isVisible());
        openBook();
        assertTrue(open.isVisible() && !closed.isVisible());
        assertTrue(view.buffers().strings().contains("Crucible Recipes"));
        // Page point (10, 20) on the left page is the first list entry; its tooltip names the
        // output item.
        assertEquals(List.of(List.of("item.minecraft.glowstone_dust")), point(true, 10F, 20F));
        // "2/2" and "Ready" show that the single coal's ignis 2 meets the recipe; redstone is
        // drawn as its catalyst.
        assertTrue(view.buffers().strings().containsAll(List.of("2/2", "Ready")));
        assertTrue(view.buffers().items().stream().anyMatch(stack -> stack.m_41720_() == item("redstone")));
        // A click at the hovered entry moves its details to the right page: the left point (60,
        // 60) now has no tooltip, and the right point (10, 58) shows the aspect with "Have 2 /
        // need 2".
        view.click("book_open", 0);
        assertEquals(List.of(), point(true, 60F, 60F));
        assertTrue(view.buffers().strings().contains("Ready"));
        assertEquals(List.of(List.of("Ignis", "Primal aspect", "Have 2 / need 2")), point(false, 10F, 58F));
        // Right-page point (56, -5) is the filter toggle, which starts at "all" and switches to
        // "ready" with a click.
        assertEquals(List.of(List.of("Showing all recipes", "Click to switch")), point(false, 56F, -5F));
        view.click("book_open", 0);
        assertEquals(List.of(List.of("Showing ready recipes", "Click to switch")), point(false, 56F, -5F));
        // Right-page point (61, 115) is the close control; a click followed by ten 0.1 s frames
        // returns the closed book.
        assertEquals(List.of(List.of("Close the book")), point(false, 61F, 115F));
        view.click("book_open", 0);
        frames(10, 0.1F);
        assertTrue(closed.isVisible() && !open.isVisible());
    }

    @Test
    void bookListsReadyRecipesFirstAndTheFilterHidesTheRest() throws Exception {
        crucible(200, true, "broth", "mouth", "recipe_book", "book_open");
        research("ALCHEMY_GLOW");
        research("ALCHEMY_EARTH");
        wear("Thaumcraft:ItemGoggles", "{}");
        // Two stones give terra 4, so the stone recipe is ready and is listed first at (10, 20),
        // ahead of glowstone at (29, 20), which lacks ignis.
        dissolve(item("stone"));
        dissolve(item("stone"));
        openBook();
        assertEquals(List.of(List.of("item.minecraft.stone")), point(true, 10F, 20F));
        assertEquals(List.of(List.of("item.minecraft.glowstone_dust")), point(true, 29F, 20F));
        // Pointing at the toggle first is what makes the next click switch the filter; the "ready"
        // filter then drops glowstone from the list.
        point(false, 56F, -5F);
        view.click("book_open", 0);
        assertEquals(List.of(List.of("item.minecraft.stone")), point(true, 10F, 20F));
        assertEquals(List.of(), point(true, 29F, 20F));
    }

    @Test
    void recipesBehindUnfinishedResearchAreNotListed() throws Exception {
        crucible(200, true, "broth", "mouth", "recipe_book", "book_open");
        openBook();
        // Before any research is done, the open book's strings include "crucible".
        assertTrue(view.buffers().strings().contains("crucible"));
        research("ALCHEMY_GLOW");
        // The book is closed and opened again after researching, and the rebuilt list then holds
        // only glowstone; stone stays out because ALCHEMY_EARTH is not researched.
        view.click("recipe_book", 0);
        frames(5, 0.1F);
        openBook();
        assertEquals(List.of(List.of("item.minecraft.glowstone_dust")), point(true, 10F, 20F));
        assertEquals(List.of(), point(true, 29F, 20F));
        assertFalse(view.buffers().items().stream().anyMatch(stack -> stack.m_41720_() == item("stone")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageArrowsAndScrollTurnTheListBothWaysAndWrap() throws Exception {
        // The legacy recipe list is shared, so 24 extra copies are appended and then removed in
        // finally, leaving the original count for the other tests.
        List<Object> recipes = (List<Object>) host.legacy("thaumcraft.api.ThaumcraftApi", "getCraftingRecipes");
        int count = recipes.size();
        recipes.addAll(Collections.nCopies(24, recipes.get(0)));
        try {
            crucible(200, false, "broth", "mouth", "recipe_book", "book_open");
            research("ALCHEMY_GLOW");
            openBook();
            assertEquals("1/3", number());
            // Left-page point (55, 100) is the forward arrow: 1/3→2/3.
            point(true, 55F, 100F);
            view.click("book_open", 0);
            assertEquals("2/3", number());
            // Scrolling by -1 turns forward, 2/3→3/3, and the last page holds one entry; from 3/3
            // it wraps to 1/3 and returns true.
            view.scroll("book_open", -1D);
            assertEquals(List.of(List.of("item.minecraft.glowstone_dust")), point(true, 10F, 20F));
            assertEquals(List.of(), point(true, 29F, 20F));
            assertEquals("3/3", number());
            assertTrue(view.scroll("book_open", -1D));
            assertEquals("1/3", number());
            // Left-page point (10, 100) is the back arrow, wrapping from 1/3 to 3/3; scrolling by
            // +1 turns back, 3/3→2/3.
            point(true, 10F, 100F);
            view.click("book_open", 0);
            assertEquals("3/3", number());
            view.scroll("book_open", 1D);
            assertEquals("2/3", number());
        } finally {
            recipes.subList(count, recipes.size()).clear();
        }
    }

    @Test
    void gogglesMixinSkipsTheLegacyOverlayOnlyOnTheCrucibleStationScreen() throws Exception {
        // The handler is found by a fragment of its name. Its last parameter must be CallbackInfo,
        // and getMethod throws unless ThaumcraftGoggles.render takes exactly the remaining types,
        // so a signature mismatch fails here.
        Method handler = Arrays.stream(Class.forName(Thaumgiesis.class.getPackageName() + ".mixin.ThaumcraftGogglesMixin")
                .getDeclaredMethods()).filter(method -> method.getName().contains("skipCrucibleOverlay")).findFirst().orElseThrow();
        Class<?>[] types = handler.getParameterTypes();
        assertEquals(CallbackInfo.class, types[types.length - 1]);
        ThaumcraftGoggles.class.getMethod("render", Arrays.copyOf(types, types.length - 1));
        handler.setAccessible(true);
        // With the crucible station open and no screen set, the handler cancels the overlay.
        crucible(0, false);
        assertTrue(cancelled(handler));
        // A plain Screen, a research table station, or a closed station each leave the overlay
        // running.
        Minecraft.getInstance().screen = new Screen();
        assertFalse(cancelled(handler));
        host.open(host.table(2, new BlockPos(4, 64, 0)));
        assertFalse(cancelled(handler));
        Diegesis.close(host.player);
        assertFalse(cancelled(handler));
    }

    /**
     * Heat is written before opening so that the state published on open already carries it. The
     * mouse is reset to (0, 0) so a hover position left by a previous test cannot select anything.
     */
    private void crucible(int heat, boolean water, String... nodes) throws Exception {
        host.place("Thaumcraft:blockMetalDevice", 0, pos);
        heat(heat);
        DiegesisClient.mouse(0, 0);
        host.open(pos);
        view = host.view();
        view.sceneReady(nodes);
        if (water) pour();
    }

    /**
     * Closing and reopening publishes a fresh state and, as the essentia label test shows, resets
     * the baseline that change labels compare against.
     */
    private void reopen() {
        Diegesis.close(host.player);
        host.open(pos);
        view = host.view();
    }

    /**
     * Sets the public "heat" field of the legacy tile through reflection; the cast to short wraps
     * any value outside the short range.
     */
    private void heat(int heat) throws Exception {
        Object tile = ((LegacyBlockEntity) host.level.m_7702_(pos)).legacy();
        tile.getClass().getField("heat").setShort(tile, (short) heat);
    }

    /**
     * Puts a stack of Items.f_42447_ in the main hand and clicks "mouth" with button 1, which uses
     * the held or carried item rather than dissolving it.
     */
    private void pour() {
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        view.click("mouth", 1);
    }

    /**
     * Carries exactly one item, so a button-0 click uses it up and the carried stack ends up
     * empty.
     */
    private void dissolve(Item item) {
        carry(item, 1);
        view.click("mouth", 0);
    }

    private void hold(Item item, int count) {
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    private void carry(Item item, int count) {
        host.player.f_36095_.m_142503_(new ItemStack(item, count));
    }

    /**
     * The legacy name is mapped to a registry id by ModernContentBridge.id, the tag string is
     * parsed as SNBT onto the stack, and the stack is put in the head slot.
     */
    private void wear(String legacy, String tag) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ModernContentBridge.id(legacy)));
        stack.m_41751_(TagParser.m_129359_(tag));
        host.player.m_8061_(EquipmentSlot.HEAD, stack);
    }

    /**
     * Completes research in the legacy ResearchManager under this player's profile name.
     */
    private void research(String key) throws Exception {
        host.legacy("thaumcraft.common.lib.research.ResearchManager", "completeResearch", host.player.m_36316_().getName(), key);
    }

    /**
     * Four 0.1 s frames are enough for the opening animation, so the open-book nodes and buffers
     * can be asserted right after.
     */
    private void openBook() {
        view.click("recipe_book", 0);
        frames(4, 0.1F);
    }

    /**
     * Maps a page coordinate to a pointer on "book_open". The left page is mirrored about x 72, x
     * is scaled by 0.14·cos(0.12) with its sign flipped for the right page, and depth is 7.84 −
     * 0.14·y. Example: left (10, 20) gives across 62·0.14·0.9928 ≈ 8.62 and z 7.84 − 2.8 = 5.04.
     */
    private List<List<String>> point(boolean left, float x, float y) {
        float across = (left ? 72F - x : x) * 0.14F * (float) Math.cos(0.12);
        view.setPointer("book_open", new Vector3f(left ? across : -across, 0F, 7.84F - y * 0.14F));
        DiegesisClient.frame(0.05F);
        return DiegesisClient.graphics().tooltips;
    }

    /**
     * Draws one frame, then returns the first "d/d" string; the pattern matches single-digit page
     * numbers only.
     */
    private String number() {
        DiegesisClient.frame(0.05F);
        return view.buffers().strings().stream().filter(text -> text.matches("\\d/\\d")).findFirst().orElseThrow();
    }

    private List<NodeView.Move> moves(String node) {
        return view.node(node).orElseThrow().moves().stream().filter(move -> move.kind().equals("move")).toList();
    }

    private long particles(DiegesisParticles kind) {
        return view.particles().stream().filter(particles -> particles.kind() == kind).count();
    }

    private String caption() {
        return view.caption().getString();
    }

    private List<String> strings() {
        return DiegesisClient.graphics().strings;
    }

    private static void frames(int count, float seconds) {
        for (int frame = 0; frame < count; frame++) DiegesisClient.frame(seconds);
    }

    /**
     * The handler is static, so it is invoked with a null receiver and nulls for its two leading
     * arguments. A cancellable CallbackInfo reports whether the handler cancelled.
     */
    private static boolean cancelled(Method handler) throws Exception {
        CallbackInfo callback = new CallbackInfo("render", true);
        handler.invoke(null, null, null, callback);
        return callback.isCancelled();
    }

    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", name));
    }
}
