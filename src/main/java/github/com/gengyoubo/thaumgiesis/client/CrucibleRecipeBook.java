package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.pockyl.diegesis.api.client.NodePainter;
import com.pockyl.diegesis.api.client.StationView;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The recipe book open in the crucible.
 *
 * <p>The left page lists the crucible recipes the player has researched,
 * the right page shows the picked or hovered recipe with its catalyst,
 * result and essentia costs, measured against the essentia the player is
 * known to carry when that is available.
 */
final class CrucibleRecipeBook implements NodePainter {
    /** The node carrying the open book. */
    static final String NODE = "book_open";

    // === Language =========================================================

    private static final String LANG = "thaumgiesis.crucible.book.";

    // === Geometry, in page units ==========================================

    private static final int UNITS_WIDE = 72;
    private static final int UNITS_HIGH = 112;
    /** Page units to model units. */
    private static final float UNIT = 0.14F;
    /**
     * This equals UNITS_WIDE * UNIT (72 * 0.14). PAGE_HEIGHT equals UNITS_HIGH * UNIT (112 *
     * 0.14). Change them together, or the pointer mapping in find drifts from the drawn page.
     */
    private static final float PAGE_WIDTH = 10.08F;
    private static final float PAGE_HEIGHT = 15.68F;
    /**
     * BLOCK, BOARD and OVERHANG match the literals in Sheet.body: -6.0 under the paper, -7.6 = -(6
     * + 1.6) for the board's underside, and -3.0 for the overhang.
     */
    private static final float BLOCK = 6.0F;
    private static final float BOARD = 1.6F;
    private static final float OVERHANG = 3.0F;
    /** The height of the hinge line. */
    private static final float FOLD_Y = 1.064F;

    // === Motion ===========================================================

    /** Angles of the pages: open, and standing upright. */
    private static final float OPEN_TILT = 0.12F;
    /**
     * At PI / 2 both pages stand upright, so a book just starting to open is seen as a closed
     * spine.
     */
    private static final float SHUT_TILT = (float) (Math.PI / 2.0D);
    /** Seconds to open and to turn the page. */
    private static final float OPEN_TIME = 0.35F;
    private static final float FLIP_TIME = 0.32F;

    // === Lifts above the page =============================================

    private static final float WELL_LIFT = 0.3F;
    private static final float ITEM_LIFT = 1.2F;
    private static final float COVER_LIFT = 1.9F;
    /** Depth an item model is scaled to: flat items, and block-like models. */
    private static final float ITEM_DEPTH = 8.0F;
    private static final float BLOCK_DEPTH = 0.5F;

    // === Search page =====================================================

    private static final int COLUMNS = 3;
    private static final int ROWS = 4;
    private static final int PITCH = 19;
    private static final int WELL_SIZE = 18;
    private static final int GRID_X = 6;
    private static final int GRID_Y = 16;
    /**
     * Must equal COLUMNS * ROWS. The grid spans 6 + 3 * 19 = 63 units across and 16 + 4 * 19 = 92
     * down, clearing the arrows at 97.
     */
    private static final int PER_PAGE = 12;
    private static final int ARROW_Y = 97;
    private static final int ARROW_WIDTH = 12;
    private static final int ARROW_HEIGHT = 11;

    // === Recipe page =====================================================

    private static final int MIDDLE = 38;
    private static final int ASPECT_TOP = 54;
    private static final int ASPECT_COLUMN = 34;
    /**
     * Rows of aspects share 45 units from ASPECT_TOP 54, ending at 99, just above the verdict at
     * 101.
     */
    private static final int ASPECT_ROOM = 45;
    private static final int ICON = 14;
    private static final float TAB_X = 48.0F;
    private static final float TAB_WIDE = 16.0F;
    private static final float TAB_HIGH = 11.0F;
    private static final float RIBBON_X = 59.0F;
    private static final float RIBBON_WIDE = 5.0F;
    private static final float RIBBON_LONG = 14.0F;
    /** The least block and sky light the book is drawn with. */
    private static final int LIT = 12;

    // === Materials ==========================================================

    private static final int INK = 0xFF3E281C;
    private static final int FADED = 0xFF7B5B42;
    private static final int ENOUGH = 0xFF2F6B2A;
    private static final int SHORT = 0xFFA0322A;
    private static final int PAPER = 0xFFF3E3BC;
    private static final int PAPER_SHEET = 0xFFEFDDB2;
    private static final int PAPER_EDGE = 0xFFD8C49A;
    private static final int PAPER_LINE = 0xFFC2AA7E;
    private static final int LEATHER = 0xFF5A3426;
    private static final int LEATHER_EDGE = 0xFF3A2019;
    private static final int GOLD = 0xFFD9B45A;
    private static final int RULE = 0x805A3C18;
    private static final int WELL = 0x285A3C18;
    private static final int WELL_READY = 0x70E0A83C;
    private static final int WELL_PICKED = 0xFF8A5A2B;
    private static final int HOVER = 0x40FFFFFF;
    private static final int RIBBON = 0xFF9A2A2A;

    /** Faint stains on the paper: x, y and size. */
    private static final int[][] STAINS = {
            {9, 21, 7}, {50, 84, 9}, {27, 100, 6}, {57, 11, 5}, {12, 66, 4}
    };

    // === Shared state =====================================================

    /** Stands in for the essentia when none is known. */
    private static final CompoundTag NOTHING = new CompoundTag();
    /** Whether each aspect texture exists, cached. */
    private static final Map<ResourceLocation, Boolean> TEXTURES = new HashMap<>();

    /** The player's crucible recipes, gathered at load. */
    private final List<Page> pages;
    /** Whether the recipes could not be read. */
    private final boolean unavailable;
    /** The recipes in the order they are listed, filtered. */
    private List<Page> listed = List.of();
    /** What {@link #listed} was built for. */
    @Nullable
    private CompoundTag listedFor;
    private boolean listedFiltered;
    /** Showing only what the carried essentia can already make. */
    private boolean onlyReady;
    /** The list page turned to. */
    private int listPage;
    /** The recipe picked from the list. */
    @Nullable
    private Page picked;

    /** The essentia the player carries, as last delivered; null when unknown. */
    @Nullable
    private CompoundTag essentia;
    /** Whether the book should be open. */
    private boolean wanted;
    private float open;
    private float flip = 1F;
    private int flipDirection;
    /** What the pointer rests on this frame, resolved in {@link #frame}. */
    @Nullable
    private Spot spot;
    /** The packed light the book is drawn with. */
    private int shade = 0xF000F0;

    /**
     * Both callers of this constructor pass either the gathered list or an empty one.
     */
    private CrucibleRecipeBook(List<Page> pages, boolean unavailable) {
        this.pages = pages;
        this.unavailable = unavailable;
    }

    /**
     * Gathers the crucible recipes the player can read.
     *
     * <p>Recipes behind research the player has not completed are left out.
     */
    static CrucibleRecipeBook load() {
        var player = Minecraft.getInstance().player;
        var runtime = TcModernApi.runtime();
        if (player == null || runtime.isEmpty()) {
            // With no player or no runtime, the book is marked unavailable instead of empty, which
            // picks the "unavailable" message.
            return new CrucibleRecipeBook(List.of(), true);
        }
        try {
            LegacyRuntime legacy = runtime.orElseThrow();
            Set<String> learned = TcThaumonomicon.completed(legacy, player.m_36316_().getName());
            ModernContentBridge bridge = ModernContentBridge.active();
            List<Page> pages = new ArrayList<>();
            for (TcRecipe recipe : TcRecipes.snapshot(legacy).recipes()) {
                // A recipe with blank research is always listed. Otherwise its research must be
                // among those completed by the player.
                if (recipe.kind() != TcRecipe.Kind.CRUCIBLE
                        || !(recipe.research().isBlank() || learned.contains(recipe.research()))) {
                    continue;
                }
                ItemStack result = toItem(bridge, recipe.output());
                // The first input holds the accepted catalysts. Entries the bridge cannot turn
                // into an item are dropped.
                List<ItemStack> catalysts = recipe.inputs().get(0).stream()
                        .map(stack -> toItem(bridge, stack))
                        .filter(stack -> !stack.m_41619_())
                        .toList();
                // A recipe with nothing to show as result or catalyst is left out entirely. That
                // keeps the catalyst cycling well defined.
                if (result.m_41619_() || catalysts.isEmpty()) {
                    continue;
                }
                List<Cost> costs = recipe.aspects().stream()
                        .map(cost -> new Cost(new TcAspect(cost.tag(), cost.color(), cost.texture(),
                                List.of()), cost.amount()))
                        .toList();
                pages.add(new Page(result, catalysts, costs));
            }
            // Sorted once by display name, ignoring case. relist keeps this order inside the ready
            // and not-ready groups.
            pages.sort(Comparator.comparing(entry -> entry.result().m_41786_().getString(),
                    String.CASE_INSENSITIVE_ORDER));
            return new CrucibleRecipeBook(pages, false);
        } catch (RuntimeException failure) {
            // Any runtime failure while reading leaves an empty, unavailable book, so the list
            // page shows the "unavailable" message rather than "locked".
            LogUtils.getLogger().warn("Could not read Thaumcraft crucible recipes", failure);
        }
        return new CrucibleRecipeBook(List.of(), true);
    }

    /** A legacy stack as the item a slot draws; the wildcard meta reads as 0. */
    private static ItemStack toItem(ModernContentBridge bridge, LegacyStack stack) {
        // 32767 is treated as "any metadata" and drawn as metadata 0.
        int meta = stack.metadata() == 32767 ? 0 : stack.metadata();
        return bridge.gameplayStack(new LegacyClientData.Stack(
                stack.key(), meta, stack.count(), "", stack.snbt()));
    }

    boolean isWanted() {
        return wanted;
    }

    void setWanted(boolean wanted) {
        if (this.wanted != wanted) {
            this.wanted = wanted;
            // Closing a little lower in pitch than opening.
            sound(wanted ? 0.9F : 0.75F, 0.5F);
        }
    }

    // === Frame driver ======================================================

    /** Whether the book is open or still opening or closing. */
    boolean isShown() {
        return wanted || open > 0.0F;
    }

    /** Advances the opening and the page turn, and finds what the pointer rests on. */
    void frame(StationView view, float seconds, @Nullable CompoundTag seen) {
        // Stored before relist, which reads it.
        this.essentia = seen;
        relist();
        // Opening advances by seconds / 0.35. A 1/60 s frame moves it about 0.048, so it takes
        // about 21 frames to open fully.
        open = Mth.m_14036_(open + (wanted ? seconds : -seconds) / OPEN_TIME, 0.0F, 1.0F);
        flip = Math.min(1.0F, flip + seconds / FLIP_TIME);
        view.node(NODE).ifPresent(node -> node.setVisible(isShown()));
        // The pointer is only resolved once fully open, so clicks and tooltips do nothing while
        // the book opens or closes.
        spot = open >= 1.0F ? find(view) : null;
    }

    // === Input ===============================================================

    /** Performs whatever sits under the pointer. */
    void click() {
        if (spot == null) {
            return;
        }
        switch (spot.kind()) {
            case PREVIOUS -> turn(-1);
            case NEXT -> turn(1);
            case FILTER -> {
                onlyReady = !onlyReady;
                // Clearing the key forces relist to rebuild on the next frame. The list page goes
                // back to the first because the list changes.
                listedFor = null;
                listPage = 0;
                sound(1.4F, 0.3F);
            }
            case RIBBON -> setWanted(false);
            case LIST -> {
                Page entry = spot.page();
                // Clicking the picked recipe again unpicks it.
                picked = picked == entry ? null : entry;
                sound(1.6F, 0.15F);
            }
            default -> {
            }
        }
    }

    /** Turns the list page forward or back, wrapping around, and starts the sheet turning. */
    void turn(int direction) {
        int count = pageCount();
        // Turning needs more than one page and a fully open book. That also keeps the turning
        // sheet, which paint draws only when fully open, in step.
        if (count <= 1 || open < 1.0F) {
            return;
        }
        // Wraps in both directions. With 3 pages, going back from page 0 lands on page 2.
        listPage = Math.floorMod(listPage + direction, count);
        flip = 0.0F;
        flipDirection = direction;
        sound(1.0F, 0.6F);
    }

    private static void sound(float pitch, float volume) {
        Minecraft.getInstance().getSoundManager()
                .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, pitch, volume));
    }

    /** The tooltip for whatever the pointer found, drawn at the pointer. */
    void renderTooltip(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        if (spot == null) {
            return;
        }
        graphics.m_280168_().m_85836_();
        // Above everything drawn before.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        switch (spot.kind()) {
            case RESULT, LIST -> graphics.m_280153_(font, spot.page().result(), mouseX, mouseY);
            case CATALYST -> graphics.m_280153_(font, catalyst(spot.page()), mouseX, mouseY);
            case ASPECT -> {
                // For an aspect spot, the index is the position in the recipe's costs. An unknown
                // essentia amount is passed on as -1.
                Cost cost = spot.page().costs().get(spot.index());
                graphics.m_280666_(font, CrucibleHud.aspectTip(cost.aspect().tag(), cost.aspect().color(),
                        essentia == null ? -1 : essentia.m_128451_(cost.aspect().tag()), cost.amount()),
                        mouseX, mouseY);
            }
            case FILTER -> graphics.m_280666_(font, List.of(
                    Component.m_237115_(LANG + (onlyReady ? "only_ready" : "showing_all")),
                    Component.m_237115_(LANG + "filter_hint").m_130938_(style -> style.m_178520_(0xA08B7B))),
                    mouseX, mouseY);
            case RIBBON -> graphics.m_280557_(font, Component.m_237115_(LANG + "close"), mouseX, mouseY);
            case PREVIOUS, NEXT -> {
            }
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Where the pointer rests on the book, in page units.
     *
     * <p>The pages tilt, so the height of the plane the pointer meets
     * depends on where it meets it; the hit is repeated a few times to
     * settle on that height.
     */
    @Nullable
    private Spot find(StationView view) {
        float lift = FOLD_Y;
        Vector3f point = null;
        for (int pass = 0; pass < 4; pass++) {
            Optional<Vector3f> hit = view.pointerOn(NODE, lift);
            if (hit.isEmpty()) {
                return null;
            }
            point = hit.get();
            // The page plane rises with distance from the hinge: height = FOLD_Y + |x| *
            // tan(OPEN_TILT). Each pass aims at the height found for the last hit, and four passes
            // settle it. This only holds for the fully open tilt, which is why find runs only once
            // open reaches 1.
            lift = FOLD_Y
                    + Math.abs(point.x) * Mth.m_14031_(OPEN_TILT) / Mth.m_14089_(OPEN_TILT);
        }
        // Page y runs from the top edge, which sits at z = PAGE_HEIGHT / 2, so z = 7.84 gives y 0
        // and z = -7.84 gives y 112.
        float y = (PAGE_HEIGHT / 2.0F - point.z) / UNIT;
        // Turns horizontal distance from the hinge into distance along the tilted page, then into
        // page units.
        float across = Math.abs(point.x) / Mth.m_14089_(OPEN_TILT) / UNIT;
        // Positive x is the left page. Its page x runs from the outer edge toward the spine, so
        // distance from the hinge is counted back from UNITS_WIDE. On the right page, x counts out
        // from the spine.
        return point.x > 0.0F ? leftSpot(UNITS_WIDE - across, y) : rightSpot(across, y);
    }

    /** What sits at a point on the search page. */
    @Nullable
    private Spot leftSpot(float x, float y) {
        if (pageCount() > 1 && y >= ARROW_Y && y < ARROW_Y + ARROW_HEIGHT) {
            if (x >= GRID_X && x < GRID_X + ARROW_WIDTH) {
                return new Spot(Kind.PREVIOUS, null, 0);
            }
            float right = 50.0F;
            if (x >= right && x < right + ARROW_WIDTH) {
                return new Spot(Kind.NEXT, null, 0);
            }
        }
        if (x < GRID_X || y < GRID_Y) {
            return null;
        }
        int column = (int) ((x - GRID_X) / PITCH);
        int row = (int) ((y - GRID_Y) / PITCH);
        int index = listPage * PER_PAGE + row * COLUMNS + column;
        if (column >= COLUMNS || row >= ROWS || index >= listed.size()
                || x - GRID_X - column * PITCH >= WELL_SIZE || y - GRID_Y - row * PITCH >= WELL_SIZE) {
            return null;
        }
        return new Spot(Kind.LIST, listed.get(index), index);
    }

    /** What sits at a point on the recipe page. */
    @Nullable
    private Spot rightSpot(float x, float y) {
        // The tab sits above the page at y -11 to 0, outside the page bounds, so it must be tested
        // before the bounds check below. It only exists while essentia is known, matching
        // drawRecipe.
        if (essentia != null && x >= TAB_X && x < TAB_X + TAB_WIDE
                && y >= -TAB_HIGH && y < 0) {
            return new Spot(Kind.FILTER, null, 0);
        }
        // The ribbon runs past the page bottom, since UNITS_HIGH is 112 and the tail reaches 127.
        // Like the tab, it is tested before the bounds check.
        if (x >= RIBBON_X && x < RIBBON_X + RIBBON_WIDE && y >= 110.0F && y < 126.0F) {
            return new Spot(Kind.RIBBON, null, 0);
        }
        // Passes no spot because a pointer on the right page cannot be hovering a list entry. Only
        // the picked recipe can be under it here.
        Page shown = shown(null);
        if (shown == null || x < 0 || x >= UNITS_WIDE || y < 0 || y >= UNITS_HIGH) {
            return null;
        }
        if (inside(x, y, 9.0F, GRID_Y, WELL_SIZE, WELL_SIZE)) {
            return new Spot(Kind.CATALYST, shown, 0);
        }
        // The title band across the top of the page also counts as the result.
        if (inside(x, y, 49.0F, GRID_Y, WELL_SIZE, WELL_SIZE) || inside(x, y, 4, 3, 66, 10)) {
            return new Spot(Kind.RESULT, shown, 0);
        }
        // The hit rows must use the same pitch as drawRecipe, or hovering would point at the wrong
        // cost.
        int pitch = aspectPitch(shown);
        for (int index = 0; index < shown.costs().size(); index++) {
            if (inside(x, y, GRID_X + index % 2 * ASPECT_COLUMN, ASPECT_TOP + index / 2 * pitch,
                    ASPECT_COLUMN - 2, pitch)) {
                return new Spot(Kind.ASPECT, shown, index);
            }
        }
        return null;
    }

    /** The recipe for the right page: the hovered list entry first, then the picked one. */
    @Nullable
    private Page shown(@Nullable Spot over) {
        if (over != null && over.kind() == Kind.LIST) {
            return over.page();
        }
        // A picked recipe hidden by the filter is not shown, but it stays picked and returns when
        // the filter is switched off.
        if (picked != null && listed.contains(picked)) {
            return picked;
        }
        return null;
    }

    /** Rebuilds the filtered list only when what it depends on changed. */
    private void relist() {
        boolean filter = onlyReady && essentia != null;
        CompoundTag key = essentia == null ? NOTHING : essentia;
        // NOTHING stands in for unknown essentia, so the comparison never sees null. The list is
        // only rebuilt when the essentia or the filter state changes.
        if (listedFor != null && listedFiltered == filter && listedFor.equals(key)) {
            return;
        }
        listedFor = key.m_6426_();
        listedFiltered = filter;
        if (essentia == null) {
            // With essentia unknown, the filter cannot apply and every gathered recipe is listed
            // in name order.
            listed = pages;
        } else {
            // Ready recipes lead; the rest follow unless the filter is on.
            List<Page> ready = new ArrayList<>();
            List<Page> rest = new ArrayList<>();
            for (Page page : pages) {
                (page.ready(essentia) ? ready : rest).add(page);
            }
            // Ready recipes come first in both cases. The filter only decides whether the rest are
            // appended.
            if (!filter) {
                ready.addAll(rest);
            }
            listed = ready;
        }
        // Keeps the open list page within 0 and pageCount() - 1 when the list shrinks, for example
        // when the filter is switched on.
        listPage = Mth.m_14045_(listPage, 0, pageCount() - 1);
    }

    private int pageCount() {
        // The page count rounds up and is never less than 1. 0 recipes give 1, 12 give 1 and 13
        // give 2. Page index math and the wrap in turn depend on that floor.
        return Math.max(1, (listed.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /** The catalyst to show, cycling through the accepted ones. */
    private static ItemStack catalyst(Page page) {
        // The catalyst list is never empty, because load skips recipes without a catalyst, so the
        // modulo cannot divide by zero. The shown catalyst changes every 1200 of Util.m_137550_.
        return page.catalysts().get((int) (Util.m_137550_() / 1200L % page.catalysts().size()));
    }

    private static int aspectPitch(Page page) {
        // Rows are costs / 2 rounded up, never below 1. Pitch is 45 / rows, capped at 15. For
        // example, 6 costs give 3 rows at 15, 8 costs give 4 rows at 11, and no costs give a pitch
        // of 15.
        int rows = Math.max(1, (page.costs().size() + 1) / 2);
        return Math.min(15, ASPECT_ROOM / rows);
    }

    private static boolean inside(float x, float y, float left, float top, float wide, float high) {
        return x >= left && x < left + wide && y >= top && y < top + high;
    }

    // === Painter =============================================================

    public boolean smooth() {
        return true;
    }

    @Override
    public void paint(PoseStack pose, MultiBufferSource buffers, int light) {
        if (open <= 0.0F) {
            return;
        }
        // Never darker than a floor of block and sky light.
        shade = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), LIT),
                Math.max(LightTexture.m_109894_(light), LIT));
        // Cubic ease-out: open 0.5 gives 1 - 0.125 = 0.875, so most of the motion happens early.
        float eased = 1.0F - (1.0F - open) * (1.0F - open) * (1.0F - open);
        // From upright pages to the open spread.
        float tilt = Mth.m_14179_(eased, SHUT_TILT, OPEN_TILT);
        // The book grows as it opens.
        float grow = Mth.m_14179_(eased, 0.55F, 1.0F);
        pose.m_85836_();
        pose.m_85841_(grow, grow, grow);
        side(pose, buffers, true, tilt);
        side(pose, buffers, false, -tilt);
        // The turning sheet is only drawn over a fully open spread, and only while a turn is in
        // progress.
        if (flip < 1.0F && open >= 1.0F) {
            sheet(pose, buffers);
        }
        pose.m_85849_();
    }

    /** The shut book lying at {@code lift}: covers, page block, gilt bands and the cover emblem. */
    static void paintClosed(PoseStack pose, MultiBufferSource buffers, int light, float lift) {
        int shade = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 6),
                Math.max(LightTexture.m_109894_(light), 6));
        float wide = 75.0F;
        float high = 118.0F;
        float thick = 15.2F;
        pose.m_85836_();
        pose.m_252880_(0.0F, lift, 0.0F);
        // The same page mapping as onPage, shifted by half the 75 x 118 cover so the shut book is
        // centred on the origin.
        pose.m_85850_().m_252922_().mul(new Matrix4f(-UNIT, 0.0F, 0.0F, 0.0F,
                0.0F, 0.0F, -UNIT, 0.0F,
                0.0F, UNIT, 0.0F, 0.0F,
                wide * UNIT / 2.0F, 0.0F, high * UNIT / 2.0F, 1.0F));
        Sheet canvas = new Sheet(pose, buffers, shade);
        // The two boards.
        for (float base : new float[]{0.0F, thick - BOARD}) {
            canvas.box(0.0F, 0.0F, wide, high, base, LEATHER_EDGE);
            canvas.box(0.0F, 0.0F, wide, high, base + BOARD, LEATHER);
            canvas.wall(0.0F, 0.0F, 0.0F, high, base, base + BOARD, LEATHER_EDGE);
            canvas.wall(0.0F, 0.0F, wide, 0.0F, base, base + BOARD, LEATHER_EDGE);
            canvas.wall(0.0F, high, wide, high, base, base + BOARD, LEATHER_EDGE);
        }
        // The spine, with gilt bands across it.
        canvas.wall(wide, 0.0F, wide, high, 0.0F, thick, LEATHER_EDGE);
        for (float band : new float[]{0.22F, 0.5F, 0.78F}) {
            float at = high * band;
            canvas.wall(wide + 0.05F, at - 1.5F, wide + 0.05F, at + 1.5F, 0.6F, thick - 0.6F, GOLD);
        }
        // The page block between the boards, with its lines.
        float from = BOARD;
        float to = thick - BOARD;
        canvas.wall(0.8F, 3.0F, 0.8F, high - 3.0F, from, to, PAPER_EDGE);
        canvas.wall(0.8F, 3.0F, wide, 3.0F, from, to, PAPER_EDGE);
        canvas.wall(0.8F, high - 3.0F, wide, high - 3.0F, from, to, PAPER_EDGE);
        for (float line = from + 1.2F; line < to - 0.4F; line += 1.2F) {
            canvas.wall(0.75F, 3.0F, 0.75F, high - 3.0F, line, line + 0.25F, PAPER_LINE);
            canvas.wall(0.8F, 2.95F, wide, 2.95F, line, line + 0.25F, PAPER_LINE);
            canvas.wall(0.8F, high - 3.0F + 0.05F, wide, high - 3.0F + 0.05F, line, line + 0.25F, PAPER_LINE);
        }
        // The cover: a frame, gold corners and the emblem.
        float top = thick + 0.05F;
        canvas.outlineAt(5.0F, 5.0F, wide - 12.0F, high - 10.0F, top, 0xFFB08A48);
        canvas.box(0.0F, 0.0F, 6.0F, 6.0F, top + 0.02F, GOLD);
        canvas.box(0.0F, high - 6.0F, 6.0F, 6.0F, top + 0.02F, GOLD);
        float cx = (wide - 7.0F) / 2.0F;
        float cy = high / 2.0F;
        for (int row = -9; row <= 9; row++) {
            // The emblem's half width is 15 on the middle row and shrinks to 1.5 on rows ±9, which
            // are drawn in gold.
            float half = 15.0F * (1.0F - Math.abs(row) / 10.0F);
            canvas.rect(cx - half, cy + row, 2.0F * half, 1.0F, top + 0.03F,
                    row != -9 && row != 9 ? 0xFF6A3E2C : GOLD);
            canvas.rect(cx - half, cy + row, 1.2F, 1.0F, top + 0.04F, GOLD);
            canvas.rect(cx + half - 1.2F, cy + row, 1.2F, 1.0F, top + 0.04F, GOLD);
        }
        for (int row = -4; row <= 4; row++) {
            // Half widths of a radius-5 circle: 5 on the middle row, 3 on rows ±4.
            float half = (float) Math.sqrt(25 - row * row);
            canvas.rect(cx - half, cy + row, 2.0F * half, 1.0F, top + 0.05F, GOLD);
        }
        canvas.rect(cx - 1.5F, cy - 2.0F, 3.0F, 4.0F, top + 0.06F, 0xFF2A1810);
        pose.m_85849_();
    }

    /** One half of the open book: cover board, paper and, once half open, its page. */
    private void side(PoseStack pose, MultiBufferSource buffers, boolean left, float turn) {
        pose.m_85836_();
        onPage(pose, left, turn);
        Sheet canvas = new Sheet(pose, buffers, shade);
        canvas.body(left);
        // Page contents only appear past half open, when the pages have tilted far enough to show
        // them.
        if (open > 0.5F) {
            if (left) {
                drawList(canvas);
            } else {
                drawRecipe(canvas);
            }
        }
        pose.m_85849_();
    }

    /**
     * Moves the pose onto a page rolled by {@code turn} about the hinge,
     * so that page units can be drawn directly.
     */
    private static void onPage(PoseStack pose, boolean left, float turn) {
        pose.m_252880_(0.0F, FOLD_Y, 0.0F);
        pose.m_252781_(new Quaternionf().rotationZ(turn));
        Matrix4f page = new Matrix4f(-UNIT, 0.0F, 0.0F, 0.0F,
                0.0F, 0.0F, -UNIT, 0.0F,
                0.0F, UNIT, 0.0F, 0.0F,
                left ? PAGE_WIDTH : 0.0F, 0.0F, PAGE_HEIGHT / 2.0F, 1.0F);
        pose.m_85850_().m_252922_().mul(page);
    }

    /** The sheet swinging over the spine while the page turns, darker as it stands up. */
    private void sheet(PoseStack pose, MultiBufferSource buffers) {
        // Smoothstep of flip: 0 stays 0, 0.5 stays 0.5 and 1 stays 1, with a slow start and end.
        float eased = flip * flip * (3.0F - 2.0F * flip);
        float from = -OPEN_TILT;
        // The sheet starts flat at the right page's angle and ends mirrored onto the left page, so
        // both ends of the turn line up with the open spread.
        float to = OPEN_TILT - (float) Math.PI;
        float turn = flipDirection > 0 ? Mth.m_14179_(eased, from, to) : Mth.m_14179_(eased, to, from);
        pose.m_85836_();
        // Just above the fold, so the turning sheet pivots above the pages and does not sink into
        // the paper at either end of the turn.
        pose.m_252880_(0.0F, FOLD_Y + 0.02F, 0.0F);
        pose.m_252781_(new Quaternionf().rotationZ(turn));
        pose.m_85850_().m_252922_().mul(new Matrix4f(-UNIT, 0.0F, 0.0F, 0.0F,
                0.0F, 0.0F, -UNIT, 0.0F,
                0.0F, UNIT, 0.0F, 0.0F,
                0.0F, 0.0F, PAGE_HEIGHT / 2.0F, 1.0F));
        Sheet canvas = new Sheet(pose, buffers, shade);
        // Peaks at 1 when the sheet stands upright halfway through the turn. That gives tone 255 -
        // 40 = 215, against 255 when it lies flat.
        float standing = Mth.m_14031_(eased * (float) Math.PI);
        int tone = Math.round(255 - 40 * standing);
        // mix drops the alpha, so full opacity is put back here. For example, red 0xEF (239) at
        // tone 215 becomes 239 * 215 / 255 = 201.
        int colour = 0xFF000000 | mix(PAPER_SHEET, tone);
        canvas.box(0, 0, UNITS_WIDE, UNITS_HIGH, 0.4F, colour);
        canvas.box(0, 0, 4.0F, UNITS_HIGH, 0.45F, 0x183E281C);
        pose.m_85849_();
    }

    /** The search page. */
    private void drawList(Sheet canvas) {
        Font font = Minecraft.getInstance().font;
        Component title = Component.m_237115_(LANG + "title");
        canvas.text(title, (68 - font.m_92852_(title)) / 2.0F, 4.0F, INK);
        // The rule under the title.
        canvas.rect(8.0F, 13.0F, 54.0F, 0.6F, 0.3F, RULE);

        if (listed.isEmpty()) {
            Component empty = Component.m_237115_(LANG + (unavailable ? "unavailable"
                    : !pages.isEmpty() ? "none_ready" : "locked"));
            float line = 18.0F;
            for (var part : font.m_92923_(empty, 58)) {
                canvas.text(part, GRID_X, line, FADED);
                line += 10.0F;
            }
            return;
        }
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int index = listPage * PER_PAGE + slot;
            if (index >= listed.size()) {
                break;
            }
            Page entry = listed.get(index);
            float left = GRID_X + slot % COLUMNS * PITCH;
            float top = GRID_Y + slot / COLUMNS * PITCH;
            // Highlighted wells are the recipes the carried essentia already covers.
            canvas.well(left, top, essentia != null && entry.ready(essentia) ? WELL_READY : WELL);
            if (entry == picked) {
                canvas.outline(left - 1, top - 1, WELL_SIZE, WELL_SIZE, WELL_PICKED);
            }
            if (spot != null && spot.kind() == Kind.LIST && spot.page() == entry) {
                canvas.rect(left - 1, top - 1, WELL_SIZE, WELL_SIZE, WELL_LIFT + 0.05F, HOVER);
            }
            canvas.item(entry.result(), left, top, 16.0F);
        }

        if (pageCount() > 1) {
            float right = 50.0F;
            canvas.arrow(GRID_X, ARROW_Y, false, spot != null && spot.kind() == Kind.PREVIOUS);
            canvas.arrow(right, ARROW_Y, true, spot != null && spot.kind() == Kind.NEXT);
        }
        String number = (listPage + 1) + "/" + pageCount();
        float middle = 34.0F;
        float scale = 0.75F;
        canvas.text(number, middle - font.m_92895_(number) * scale / 2.0F, 99.5F, scale, FADED);
    }

    /** The recipe page. */
    private void drawRecipe(Sheet canvas) {
        Font font = Minecraft.getInstance().font;
        if (essentia != null) {
            canvas.tab(TAB_X, TAB_WIDE, TAB_HIGH, onlyReady,
                    spot != null && spot.kind() == Kind.FILTER);
        }
        canvas.ribbon(spot != null && spot.kind() == Kind.RIBBON);
        Page recipe = shown(spot);
        if (recipe == null) {
            return;
        }
        String name = recipe.result().m_41786_().getString();
        float room = 62.0F;
        // Keep the title on one line: shrink it, then cut it short.
        float scale = font.m_92895_(name) > room ? Math.max(0.6F, room / font.m_92895_(name)) : 1.0F;
        if (font.m_92895_(name) * scale > room) {
            name = font.m_92834_(name, (int) (room / scale) - font.m_92895_("…")) + "…";
        }
        // Lowers a shrunken title by (1 - scale) * 4, so smaller text stays centred on the same
        // line.
        canvas.text(name, MIDDLE - font.m_92895_(name) * scale / 2.0F,
                4 + (1.0F - scale) * 4.0F, scale, INK);

        ItemStack catalyst = catalyst(recipe);
        boolean ready = essentia != null && recipe.ready(essentia);
        canvas.well(9.0F, GRID_Y, WELL);
        canvas.well(49.0F, GRID_Y, ready ? WELL_READY : WELL);
        canvas.item(catalyst, 9.0F, GRID_Y, 16.0F);
        canvas.item(recipe.result(), 49.0F, GRID_Y, 16.0F);
        canvas.arrow(31.0F, 19.5F, true, false);

        canvas.rect(8.0F, 40.0F, 26.0F, 0.6F, 0.3F, RULE);
        canvas.rect(42.0F, 40.0F, 24.0F, 0.6F, 0.3F, RULE);
        canvas.ornament(MIDDLE, 40.3F);

        canvas.text(Component.m_237115_(LANG + "aspects"), GRID_X,
                ASPECT_TOP - 11, INK);
        List<Cost> costs = recipe.costs();
        if (costs.isEmpty()) {
            canvas.text(Component.m_237115_(LANG + "no_aspects"), 8.0F, 57.0F, FADED);
        }
        // With a pitch of 11 the icon is 10 units, keeping one unit between rows.
        int pitch = aspectPitch(recipe);
        // The icon shrinks as the rows get closer.
        float icon = Math.min(ICON, pitch - 1);
        for (int index = 0; index < costs.size(); index++) {
            Cost cost = costs.get(index);
            float left = GRID_X + index % 2 * ASPECT_COLUMN;
            float top = ASPECT_TOP + index / 2 * pitch;
            if (spot != null && spot.kind() == Kind.ASPECT && spot.index() == index) {
                canvas.rect(left - 1, top - 1, ASPECT_COLUMN - 2, pitch, 0.3F, 0x205A3C18);
            }
            canvas.aspect(cost.aspect(), left, top, icon);
            float textX = left + icon + 1.5F;
            if (essentia == null) {
                canvas.text(Integer.toString(cost.amount()), textX, top + (icon - 7.0F) / 2.0F, 1.0F, INK);
                continue;
            }
            int have = essentia.m_128451_(cost.aspect().tag());
            boolean enough = have >= cost.amount();
            canvas.text(have + "/" + cost.amount(), textX, top + 1.0F, 0.7F,
                    enough ? ENOUGH : SHORT);
            // The bar fills with what is carried against what it costs.
            float wide = 16.0F;
            float bar = wide * Math.min(1.0F, (float) have / cost.amount());
            canvas.rect(textX, top + icon - 4.0F, wide, 1.6F, 0.3F, 0x305A3C18);
            canvas.rect(textX, top + icon - 4.0F, bar, 1.6F, WELL_LIFT + 0.05F,
                    enough ? 0xFF5E9E3A : 0xFFC9783A);
        }
        final int verdictColour;
        Component verdict;
        if (essentia == null) {
            verdict = Component.m_237115_(LANG + "need_goggles");
            verdictColour = FADED;
        } else if (ready) {
            verdict = Component.m_237115_(LANG + "ready");
            verdictColour = ENOUGH;
        } else {
            verdict = Component.m_237115_(LANG + "missing");
            verdictColour = SHORT;
        }
        // The verdict only ever shrinks to fit 64 units. It is never enlarged.
        float verdictScale = Math.min(1.0F, 64.0F / font.m_92852_(verdict));
        canvas.text(verdict.getString(), MIDDLE - font.m_92852_(verdict) * verdictScale / 2.0F,
                101.0F + (1.0F - verdictScale) * 4.0F, verdictScale, verdictColour);
    }

    /** Scales an rgb colour by a brightness out of 255; the alpha is dropped. */
    private static int mix(int rgb, int tone) {
        int r = (rgb >> 16 & 0xFF) * tone / 255;
        int g = (rgb >> 8 & 0xFF) * tone / 255;
        int b = (rgb & 0xFF) * tone / 255;
        return r << 16 | g << 8 | b;
    }

    /** What the pointer sits on, and so what a click there does. */
    private enum Kind {
        LIST,
        PREVIOUS,
        NEXT,
        FILTER,
        RIBBON,
        CATALYST,
        RESULT,
        ASPECT
    }

    /**
     * A place on the book the pointer can rest on.
     *
     * @param page  the recipe the spot belongs to; null for the controls
     * @param index the cost under an aspect spot, the list index under a list spot
     */
    private record Spot(Kind kind, @Nullable Page page, int index) {
    }

    /**
     * One crucible recipe.
     *
     * @param result    the item made
     * @param catalysts the catalysts the recipe accepts
     * @param costs     what the recipe costs in essentia
     */
    private record Page(ItemStack result, List<ItemStack> catalysts, List<Cost> costs) {
        /** Whether the carried essentia already covers every cost. */
        boolean ready(CompoundTag essentia) {
            for (Cost cost : costs) {
                if (essentia.m_128451_(cost.aspect().tag()) < cost.amount()) {
                    return false;
                }
            }
            return true;
        }
    }

    /** One essentia cost: which aspect, and how much. */
    private record Cost(TcAspect aspect, int amount) {
    }

    // === Drawing in page units ===========================================

    /**
     * Draws on one page, in page units.
     *
     * <p>The third coordinate lifts a shape off the paper, so later
     * layers sit above earlier ones.
     */
    private static final class Sheet {
        private final PoseStack pose;
        private final MultiBufferSource buffers;
        private final int shade;

        Sheet(PoseStack pose, MultiBufferSource buffers, int shade) {
            this.pose = pose;
            this.buffers = buffers;
            this.shade = shade;
        }

        /** The cover board under the page, the page block's edges, and the paper with its shading. */
        void body(boolean left) {
            // Page x runs from the outer edge to the spine on the left page, and from the spine
            // outward on the right. outer, foldX and the board ends follow from that.
            float outer = left ? 0.0F : UNITS_WIDE;
            float foldX = left ? UNITS_WIDE : 0.0F;
            // The board overhangs the paper everywhere but at the spine.
            float boardFrom = left ? -3.0F : 0.0F;
            // Together with boardFrom, this gives the same 75-unit board width as the shut book.
            float boardTo = left ? UNITS_WIDE : 75.0F;
            float under = -6.0F;
            float bottom = -7.6F;
            box(boardFrom, -3.0F, boardTo - boardFrom, 118.0F, under, LEATHER);
            face(boardFrom, -3.0F, bottom, boardTo, 115.0F, bottom, LEATHER_EDGE, true);
            float edgeX = left ? boardFrom : boardTo;
            wall(edgeX, -3.0F, edgeX, 115.0F, bottom, under, LEATHER_EDGE);
            wall(boardFrom, -3.0F, boardTo, -3.0F, bottom, under, LEATHER_EDGE);
            wall(boardFrom, 115.0F, boardTo, 115.0F, bottom, under, LEATHER_EDGE);
            // Gold corners on the outer edge of the board.
            float cornerX = left ? boardFrom : boardTo - 4.0F;
            box(cornerX, -3.0F, 4.0F, 4.0F, under + 0.05F, GOLD);
            box(cornerX, 111.0F, 4.0F, 4.0F, under + 0.05F, GOLD);
            // A gold stud on the underside of the board.
            float studX = left ? boardFrom + 8.0F : boardTo - 16.0F;
            face(studX, 48.0F, bottom - 0.05F, studX + 8.0F, 64.0F, bottom - 0.05F, GOLD, true);
            // The edges of the page block.
            wall(outer, 0, outer, UNITS_HIGH, under, 0, PAPER_EDGE);
            wall(0, 0, UNITS_WIDE, 0, under, 0, PAPER_EDGE);
            wall(0, UNITS_HIGH, UNITS_WIDE, UNITS_HIGH, under, 0, PAPER_EDGE);
            // Lines on those edges, one per few leaves.
            for (float line = under + 1.2F; line < -0.5F; line += 1.2F) {
                float out = left ? -0.02F : 0.02F;
                wall(outer + out, 0, outer + out, UNITS_HIGH, line, line + 0.25F, PAPER_LINE);
                wall(0, -0.02F, UNITS_WIDE, -0.02F, line, line + 0.25F, PAPER_LINE);
                wall(0, 112.02F, UNITS_WIDE, 112.02F, line, line + 0.25F, PAPER_LINE);
            }
            // The paper itself.
            box(0, 0, UNITS_WIDE, UNITS_HIGH, 0.0F, PAPER);
            // Faint stains, mirrored on the left page.
            for (int[] stain : STAINS) {
                float sx = left ? stain[0] : UNITS_WIDE - stain[0] - stain[2];
                rect(sx, stain[1], stain[2], stain[2], 0.05F, 0x0C6B4A20);
                rect(sx + 1, stain[1] - 1, stain[2] - 2, stain[2] + 2, 0.06F, 0x0A6B4A20);
            }
            // Shadow fading out from the spine.
            for (int step = 0; step < 8; step++) {
                // The spine shadow's alpha falls from 64 at the fold to 8 eight units away.
                int alpha = (8 - step) * 8;
                float offset = left ? foldX - 1 - step : foldX + step;
                rect(offset, 0, 1, UNITS_HIGH, 0.1F, alpha << 24 | 0x3E281C);
            }
            // Faint shading along the top and bottom edges.
            rect(0, 0, UNITS_WIDE, 3, 0.08F, 0x103E281C);
            rect(0, UNITS_HIGH - 3, UNITS_WIDE, 3, 0.08F, 0x103E281C);
        }

        /** A sunken well under an item. */
        void well(float x, float y, int colour) {
            rect(x - 1, y - 1, WELL_SIZE, WELL_SIZE, WELL_LIFT, colour);
            rect(x - 1, y - 1, WELL_SIZE, 0.7F, WELL_LIFT + 0.02F, 0x305A3C18);
            rect(x - 1, y - 1, 0.7F, WELL_SIZE, WELL_LIFT + 0.02F, 0x305A3C18);
        }

        /** A thin frame. */
        void outline(float x, float y, float wide, float high, int colour) {
            float lift = 0.34F;
            rect(x, y, wide, 0.8F, lift, colour);
            rect(x, y + high - 0.8F, wide, 0.8F, lift, colour);
            rect(x, y, 0.8F, high, lift, colour);
            rect(x + wide - 0.8F, y, 0.8F, high, lift, colour);
        }

        /** An arrow drawn row by row, pointing right for {@code next}. */
        void arrow(float x, float y, boolean next, boolean hover) {
            int colour = hover ? WELL_PICKED : INK;
            for (int row = 0; row < ARROW_HEIGHT; row++) {
                int dist = Math.abs(row - ARROW_HEIGHT / 2);
                // Rows within one of the middle row (rows 4 to 6 of 11) start at 1 and form the
                // shaft. The others start at 5 and form the head. The row width ends at 11 -
                // distance, so the head narrows to one unit at rows 0 and 10.
                float from = dist <= 1 ? 1 : ARROW_WIDTH / 2F - 1;
                float to = ARROW_WIDTH - 1 - dist;
                if (to > from) {
                    float left = next ? x + from : x + ARROW_WIDTH - to;
                    rect(left, y + row, to - from, 1.0F, 0.3F, colour);
                }
            }
        }

        /** A small diamond flourish on the rule. */
        void ornament(float middle, float y) {
            for (int step = 0; step < 3; step++) {
                // Rows y - 2 to y + 2 come out 1, 3, 5, 3 and 1 units wide. The middle row is
                // drawn twice.
                rect(middle - step, y - 2 + step, 2 * step + 1, 1.0F, WELL_LIFT + 0.05F, FADED);
                rect(middle - step, y + 2 - step, 2 * step + 1, 1.0F, WELL_LIFT + 0.05F, FADED);
            }
        }

        /** The filter tab above the page, with a checkbox that is filled when the filter is on. */
        void tab(float x, float wide, float high, boolean on, boolean hover) {
            int paper = hover ? 0xFFF8EBCB : on ? PAPER : 0xFFDCC9A2;
            box(x, -high, wide, high + 1, 0.02F, paper);
            // A darker edge along the top of the tab.
            rect(x, -high, wide, 0.8F, 0.06F, 0x405A3C18);
            float bx = x + (wide - 7) / 2.0F;
            float by = -high + 2;
            outlineAt(bx, by, 7, 7, 0.1F, INK);
            if (on) {
                rect(bx + 2, by + 2, 3, 3, 0.12F, WELL_PICKED);
            }
        }

        /** The {@link #outline} frame at a given lift. */
        void outlineAt(float x, float y, float wide, float high, float lift, int colour) {
            rect(x, y, wide, 0.8F, lift, colour);
            rect(x, y + high - 0.8F, wide, 0.8F, lift, colour);
            rect(x, y, 0.8F, high, lift, colour);
            rect(x + wide - 0.8F, y, 0.8F, high, lift, colour);
        }

        /** The bookmark ribbon hanging off the bottom of the right page, which closes the book. */
        void ribbon(boolean hover) {
            int colour = hover ? 0xFFC04040 : RIBBON;
            box(RIBBON_X, 82.0F, RIBBON_WIDE, 42.0F, COVER_LIFT, colour);
            // A notched tail.
            for (int step = 0; step < 3; step++) {
                float wide = 2.0F - step;
                rect(RIBBON_X, 124.0F + step, wide, 1, COVER_LIFT, colour);
                rect(RIBBON_X + RIBBON_WIDE - wide, 124.0F + step, wide, 1, COVER_LIFT, colour);
            }
            // A darker strip down one side.
            rect(62.8F, 82.0F, 1.2F, 42.0F, 1.92F, 0x30000000);
        }

        /** An aspect icon from its texture, falling back to its tinted initial. */
        void aspect(TcAspect aspect, float x, float y, float size) {
            ResourceLocation texture = ResourceLocation.m_135820_(aspect.texture());
            int colour = 0xFF000000 | aspect.color();
            // The fallback draws the tag's first letter, so a tag must have at least one
            // character.
            if (texture == null || aspect.texture().isEmpty() || !exists(texture)) {
                rect(x, y, size, size, WELL_LIFT + 0.05F, colour);
                text(aspect.tag().substring(0, 1).toUpperCase(), x + size / 2.0F - 2.5F,
                        y + (size - 7) / 2.0F, 1.0F, 0xFFFFFFFF);
                return;
            }
            quad(buffers.m_6299_(RenderType.m_110497_(texture)),
                    x, y, x + size, y + size, ITEM_LIFT, colour, true);
        }

        /** An item model drawn flat on the page. */
        void item(ItemStack stack, float x, float y, float size) {
            ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
            BakedModel model = renderer.m_174264_(stack, Minecraft.getInstance().level, null, 0);
            pose.m_85836_();
            pose.m_252880_(x + size / 2.0F, y + size / 2.0F, ITEM_LIFT);
            // Keep the normals as they were before the scale.
            Matrix3f facing = new Matrix3f(pose.m_85850_().m_252943_());
            // The negative Y turns the model's GUI orientation onto the page.
            pose.m_85841_(size, -size, model.m_7539_() ? BLOCK_DEPTH : ITEM_DEPTH);
            pose.m_85850_().m_252943_().set(facing);
            renderer.m_115143_(stack, ItemDisplayContext.GUI, false, pose, buffers,
                    shade, OverlayTexture.f_118083_, model);
            pose.m_85849_();
        }

        /** Text laid on the page. */
        void text(Component line, float x, float y, int colour) {
            Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_()).translate(x, y, ITEM_LIFT);
            Minecraft.getInstance().font.m_272077_(line, 0, 0, colour, false, matrix,
                    buffers, Font.DisplayMode.NORMAL, 0, shade);
        }

        void text(FormattedCharSequence line, float x, float y, int colour) {
            Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_()).translate(x, y, ITEM_LIFT);
            Minecraft.getInstance().font.m_272191_(line, 0, 0, colour, false, matrix,
                    buffers, Font.DisplayMode.NORMAL, 0, shade);
        }

        void text(String line, float x, float y, float scale, int colour) {
            Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_()).translate(x, y, ITEM_LIFT)
                    .scale(scale, scale, 1.0F);
            Minecraft.getInstance().font.m_271703_(line, 0, 0, colour, false, matrix,
                    buffers, Font.DisplayMode.NORMAL, 0, shade);
        }

        // === Quads ================================================

        /** A flat rectangle at a lift. */
        void rect(float x, float y, float wide, float high, float lift, int colour) {
            quad(buffers.m_6299_(RenderType.m_269058_()), x, y, x + wide, y + high, lift, colour, false);
        }

        /** A flat face at one lift, drawn from both sides. */
        void box(float x, float y, float wide, float high, float lift, int colour) {
            face(x, y, lift, x + wide, y + high, lift, colour, true);
        }

        /** An upright quad between two points, from {@code low} to {@code high}, drawn from both sides. */
        void wall(float x0, float y0, float x1, float y1, float low, float high, int colour) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // The unsigned shift keeps alpha in 0 to 255 even for colours with the top bit set.
            int a = (colour >>> 24 & 0xFF);
            int r = (colour >> 16 & 0xFF);
            int g = (colour >> 8 & 0xFF);
            int b = (colour & 0xFF);
            float[][] corners = {
                    {x0, y0, low}, {x0, y0, high}, {x1, y1, high}, {x1, y1, low}};
            // The corners go once forward and once reversed, so the quad shows from both sides
            // whichever way face culling treats it.
            for (int side = 0; side < 2; side++) {
                for (int corner = 0; corner < 4; corner++) {
                    float[] at = corners[side == 0 ? corner : 3 - corner];
                    consumer.m_252986_(matrix, at[0], at[1], at[2])
                            .m_6122_(r, g, b, a).m_85969_(shade).m_5752_();
                }
            }
        }

        /** One untextured quad, on both sides when {@code both}. */
        private void face(float x0, float y0, float z0, float x1, float y1, float z1,
                          int colour, boolean both) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269058_());
            Matrix4f matrix = pose.m_85850_().m_252922_();
            int a = (colour >>> 24 & 0xFF);
            int r = (colour >> 16 & 0xFF);
            int g = (colour >> 8 & 0xFF);
            int b = (colour & 0xFF);
            float[][] corners = {
                    {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z1}, {x1, y0, z1}};
            for (int side = 0; side < (both ? 2 : 1); side++) {
                for (int corner = 0; corner < 4; corner++) {
                    float[] at = corners[side == 0 ? corner : 3 - corner];
                    consumer.m_252986_(matrix, at[0], at[1], at[2])
                            .m_6122_(r, g, b, a).m_85969_(shade).m_5752_();
                }
            }
        }

        /** A flat quad on both sides, optionally textured 0..1 across its bounds. */
        private void quad(VertexConsumer consumer, float x0, float y0, float x1, float y1,
                          float lift, int colour, boolean textured) {
            Matrix4f matrix = pose.m_85850_().m_252922_();
            int a = (colour >>> 24 & 0xFF);
            int r = (colour >> 16 & 0xFF);
            int g = (colour >> 8 & 0xFF);
            int b = (colour & 0xFF);
            float[][] corners = {
                    {x0, y0, 0, 0}, {x0, y1, 0, 1}, {x1, y1, 1, 1}, {x1, y0, 1, 0}};
            for (int side = 0; side < 2; side++) {
                for (int corner = 0; corner < 4; corner++) {
                    float[] at = corners[side == 0 ? corner : 3 - corner];
                    consumer.m_252986_(matrix, at[0], at[1], lift).m_6122_(r, g, b, a);
                    if (textured) {
                        consumer.m_7421_(at[2], at[3]);
                    }
                    consumer.m_85969_(shade).m_5752_();
                }
            }
        }
    }

    /** Whether an aspect texture exists, checked once per texture. */
    private static boolean exists(ResourceLocation texture) {
        // Each texture is looked up in the resource manager once. Later calls read the cached
        // answer.
        return TEXTURES.computeIfAbsent(texture, location ->
                Minecraft.getInstance().getResourceManager().m_213713_(location).isPresent());
    }
}
