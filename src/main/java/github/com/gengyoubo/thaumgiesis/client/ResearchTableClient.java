/*
 * Runs the client half of the research table station: it mirrors the station's synced data into
 * local fields, draws the desk (ink well, note with its hex grid, aspect palette, two mixing
 * dishes, held quill) through the desk node's painter, and turns pointer clicks and scrolls into
 * INSERT, TAKE, PLACE, ERASE and COMBINE actions. Each frame, frame() hit-tests the pointer into a
 * Spot, and click, paint and tooltip all read that Spot. read() rebuilds the cells, palette list
 * and hex size whenever the station data changes. Static state (the focused instance and the
 * notice queue) lets the Forge screen render event draw tooltips and aspect-gain notices outside
 * any instance.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.StationBehavior;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.event.SceneEvent;
import com.pockyl.diegesis.api.state.StationState;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;
import github.com.gengyoubo.thaumgiesis.Thaumgiesis;
import github.com.gengyoubo.thaumgiesis.research.ResearchTableStation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;

/**
 * Client side of the Research Table station: draws the ink well, the research note,
 * the aspect palette and the mixing dishes on the desk, and turns clicks on them into
 * station actions.
 */
@Mod.EventBusSubscriber(modid = Thaumgiesis.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ResearchTableClient implements StationBehavior {
    /**
     * Prefix of every translation key this class builds, for captions, tips and notices alike.
     */
    private static final String LANG = "thaumgiesis.research.";
    /**
     * Name of the scene node that carries the desk; clicks, scrolls and pointer hits count only on
     * this node.
     */
    private static final String DESK = "desk";
    // Desk layout coordinates.
    private static final int TOOLS = 0, NOTE = 1;
    /**
     * Ink well centre and half-size in desk units; the hit box in find() widens the half-size by
     * 0.6, to 2.1 on each side.
     */
    private static final float INK_X = 3.5f, INK_Z = 3.5f, INK_HALF = 1.5f, INK_HIGH = 2.0f;
    /**
     * The note occupies the square from 17.5 to 30.5 in x and from 2 to 15 in z; find() treats the
     * whole square as NOTE or HEX.
     */
    private static final float NOTE_X = 17.5f, NOTE_Z = 2.0f, NOTE_SIZE = 13.0f;
    /**
     * BOARD is the width budget the hex grid and labels must fit, centred on BOARD_X, BOARD_Z.
     */
    private static final float BOARD = 11.0f, BOARD_X = 24.0f, BOARD_Z = 8.9f;
    private static final float PALETTE_X = 6.3f, PALETTE_Z = 1.2f;
    /**
     * Four columns by five rows of 2.25 cells make the palette 9 wide and 11.25 deep, twenty
     * aspects per page.
     */
    private static final int COLUMNS = 4, ROWS = 5; private static final float CELL = 2.25f; private static final int PER_PAGE = COLUMNS * ROWS;
    /**
     * The page arrows sit in a 1.6-deep band starting at this z, below the palette's last row (1.2
     * + 11.25 = 12.45).
     */
    private static final float ARROWS_Z = 13.05f;
    private static final float DISH_X = 3.5f;
    /**
     * Two dish centres at the same x; the index into this array is the dish index carried by a
     * DISH spot and used for dishes[].
     */
    private static final float[] DISH_Z = { 8.5f, 12.0f };
    private static final float DISH_RADIUS = 1.3f;
    private static final float SQRT3 = Mth.m_14116_(3.0f);
    // Dark ink for text on the note.
    private static final int INK = 0xFF3E281C;

    // Thaumcraft's parchment texture.
    private static final ResourceLocation PARCHMENT = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/parchment.png");
    // Parchment size, and the table front its draped texture reaches.
    private static final float PAPER_WIDE = 15.6f, PAPER_DEEP = 17.4f;
    private static final float TABLE_FRONT = 16.0f;
    private static final float PAPER_DROP = 72.0f;

    /** The open desk, for the screen render event. */
    @Nullable
    private static ResearchTableClient focused;

    // ===================== TOASTS =====================
    // Aspect gain notices, slid in at the screen corner: the pool change in white,
    // a new discovery in gold.
    private static final List<Notice> NOTICES = new ArrayList<>();
    /**
     * At most five notices are kept; each lives three seconds, with 250 ms slides in and out.
     */
    private static final int NOTICE_MOST = 5;
    private static final long NOTICE_TIME = 3000L;
    private static final long NOTICE_SLIDE = 250L;
    private static final int NOTICE_WHITE = 0xFFFFFFFF;
    private static final int NOTICE_GOLD = 0xFFFFAA00;

    /** Whether the quill is in hand. */
    private boolean penHeld;
    /** The aspect on the quill, or null. */
    @Nullable
    private String dipped;
    /** Two mixing slots; filling both asks the server to combine them. */
    private final String[] dishes = new String[2];
    /**
     * Zero-based palette page; read() pulls it back into range when the aspect list shrinks.
     */
    private int palettePage;

    /**
     * Hit-test result: cell is set only for HEX, tag only for ASPECT, and index holds the aspect
     * index for ASPECT or the dish index for DISH.
     */
    private record Spot(Kind kind, @Nullable Cell cell, @Nullable String tag, int index) {}
    /**
     * NOTE and HEX both lie on the note; ASPECT and the two arrows are the palette parts that
     * accept scrolling.
     */
    private enum Kind { INKWELL, NOTE, HEX, ASPECT, PREVIOUS, NEXT, DISH;
        boolean onNote() { return this == NOTE || this == HEX; }
        boolean onPalette() { return this == ASPECT || this == PREVIOUS || this == NEXT; }
    }

    // --- state read from the station --------------------------------------------------------------

    private record Cell(int q, int r, int type, @Nullable String aspect) {}

    /**
     * Last station data read, compared in read() to skip rebuilds, and queried directly for flags
     * such as tools, note, complete, ink and hint.
     */
    private CompoundTag seen = new CompoundTag();
    /**
     * Cells keyed by "q:r", so neighbour and hit lookups are a single map get.
     */
    private Map<String, Cell> cells = Map.of();
    /** Hex radius, fitted at read time to the grid's own extent. */
    private float hexSize = 1.0f;
    /**
     * Aspects offered on the palette: pool keys plus bonus keys, no duplicates, sorted by read().
     */
    private List<String> aspects = List.of();
    /**
     * Translation suffix currently shown as the caption; remembered so the caption is re-sent only
     * when it changes.
     */
    private String caption = "";

    // --- interaction ------------------------------------------------------------------------------

    @Nullable
    private Vector3f pointer; // on the desk plane
    /**
     * Recomputed every focused frame from the pointer; null when the pointer is off the desk or
     * over nothing clickable.
     */
    @Nullable
    private Spot spot;

    /** The block entity whose own renderer is parked while the station is open. */
    @Nullable
    private LegacyBlockEntity hidden;

    /**
     * Accumulated seconds, used only to bob the held quill.
     */
    private float time;

    /**
     * Runs on the mod bus during client setup; the work is queued through enqueueWork rather than
     * run directly in the event.
     */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            for (ResourceLocation id : ResearchTableStation.IDS) {
                // Every station id gets a factory producing a fresh instance, so pen, dish and
                // page state belong to that instance.
                DiegesisClient.registerBehavior(id, view -> new ResearchTableClient());
            }
            // One Forge listener serves every instance; it finds the open one through the static
            // focused field.
            MinecraftForge.EVENT_BUS.addListener(ResearchTableClient::renderTooltip);
        });
    }

    /**
     * Opening claims focus for the screen render listener and resets the quill and both dishes, so
     * nothing carries over from a previous visit.
     */
    @Override
    public void onOpen(StationView view) {
        focused = this;
        penHeld = false;
        dipped = null;
        dishes[0] = dishes[1] = null;
        read(view);
    }

    /**
     * Focus is cleared only if this instance still holds it, so a desk opened meanwhile keeps
     * focus; the parked block renderer is released here.
     */
    @Override
    public void onClose(StationView view) {
        if (focused == this) focused = null;
        penHeld = false;
        showLegacyDrawing();
    }

    /**
     * Installs the painter on the desk node, then reads the state, since data may have arrived
     * before the scene was ready.
     */
    @Override
    public void onSceneReady(StationView view) {
        view.node(DESK).ifPresent(node -> node.setPainter((pose, buffers, light) -> paint(view, pose, buffers, light)));
        read(view);
    }

    /**
     * Any change triggers a full read; read() returns early when the data equals what was last
     * seen.
     */
    @Override
    public void onStateChanged(StationView view, StationState.Changes changes) {
        read(view);
    }

    /**
     * Time advances even when unfocused, but hiding, pointer tracking and captions run only while
     * the view is focused.
     */
    @Override
    public void frame(StationView view, float seconds) {
        time += seconds;
        if (!view.isFocused()) return;
        // The block's own drawing is parked while the station is open; onClose releases it.
        hideLegacyDrawing(view);
        // Height 0 projects the pointer onto the desk plane; its x and z are the desk coordinates
        // used by find().
        pointer = view.pointerOn(DESK, 0.0f).orElse(null);
        spot = pointer == null ? null : find(pointer.x, pointer.z);
        updateCaption(view);
    }

    @Override
    public boolean onItemClick(StationView view, String node, ItemStack stack, int button, boolean shift) {
        // Desk clicks are always consumed, even where nothing is hit.
        if (!DESK.equals(node)) return false;
        // Non-left buttons and misses are swallowed here, so they never reach the default item
        // handling.
        if (spot == null || button != 0) return true;
        // A left click on an empty ink well or note inserts into it.
        if (spot.kind() == Kind.INKWELL && !seen.m_128471_("tools")) insert(view, TOOLS, false);
        else if (spot.kind().onNote() && !seen.m_128471_("note")) insert(view, NOTE, false);
        return true;
    }

    /**
     * Only clicks on the desk node are handled; all other scene events are ignored.
     */
    @Override
    public void onEvent(StationView view, SceneEvent event) {
        if (event instanceof SceneEvent.Click click && DESK.equals(click.node())) click(view, click.button());
    }

    @Override
    public boolean onScroll(StationView view, String node, double delta) {
        if (DESK.equals(node) && spot != null && spot.kind().onPalette()) {
            // Scrolling up (positive delta) goes to the previous page, down to the next.
            turnPalette(delta > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    /**
     * Dispatches a desk click by spot kind, combining it with whether the ink well and note are
     * filled, whether the quill is held and whether the player's main hand holds something.
     */
    private void click(StationView view, int button) {
        if (spot == null) return;
        boolean tools = seen.m_128471_("tools");
        boolean note = seen.m_128471_("note");
        // True when the local player exists and their main-hand stack is not empty; an empty hand
        // cannot fill an empty ink well or note.
        boolean holding = Minecraft.getInstance().player != null
                && !Minecraft.getInstance().player.m_21205_().m_41619_();
        switch (spot.kind()) {
            case INKWELL -> {
                // With the ink well empty, a click only tries to insert from the hand, and the pen
                // logic below is skipped.
                if (!tools) { if (holding) insert(view, TOOLS, true); return; }
                if (button == 0) { // pick the pen up, or put it back
                    penHeld = !penHeld;
                    if (!penHeld) dipped = null;
                    sound(penHeld ? 1.3f : 0.9f);
                } else if (button == 1 && !penHeld) take(view, TOOLS);
            }
            case NOTE -> {
                // An empty note accepts a left-click insert from the hand; a filled one can be
                // taken back with a right click, but only while the pen is down.
                if (!note) { if (holding && button == 0) insert(view, NOTE, true); return; }
                if (!penHeld && button == 1) take(view, NOTE);
            }
            case HEX -> {
                // Over a hex the held pen writes; without the pen a right click takes the whole
                // note, like clicking the paper margin.
                if (!note) { if (holding && button == 0) insert(view, NOTE, true); return; }
                if (penHeld) write(view, spot.cell(), button);
                else if (button == 1) take(view, NOTE);
            }
            case ASPECT -> {
                // Dipping needs the pen in hand and a positive pooled-plus-bonus count; otherwise
                // the caption reports an empty aspect for two seconds.
                if (penHeld && button == 0) {
                    if (count(spot.tag()) <= 0) view.showCaption(Component.m_237115_(LANG + "empty_aspect"), 2.0f);
                    else { dipped = spot.tag(); sound(1.6f); }
                }
            }
            case PREVIOUS -> turnPalette(-1);
            case NEXT -> turnPalette(1);
            // Right click clears a dish; left click with a dipped pen fills it, and both dishes
            // may hold the same aspect.
            case DISH -> {
                int i = spot.index();
                if (button == 1) dishes[i] = null;
                else if (penHeld && dipped != null) {
                    dishes[i] = dipped;
                    sound(1.1f);
                    // Once both dishes hold an aspect they are sent as first and second for the
                    // server to combine, then cleared locally without waiting for a reply.
                    if (dishes[0] != null && dishes[1] != null) {
                        CompoundTag data = new CompoundTag();
                        data.m_128359_("first", dishes[0]);
                        data.m_128359_("second", dishes[1]);
                        view.sendAction(ResearchTableStation.COMBINE, data);
                        dishes[0] = dishes[1] = null;
                    }
                }
            }
        }
    }

    /**
     * Turns a pen click on a cell into PLACE or ERASE; clicks that match neither rule, and any
     * click on a completed note, send nothing.
     */
    private void write(StationView view, Cell cell, int button) {
        if (seen.m_128471_("complete")) return; // finished notes take no more edits
        CompoundTag data = new CompoundTag();
        data.m_128405_("q", cell.q());
        data.m_128405_("r", cell.r());
        // Placing needs a left click, a cell of type 0 and a dipped aspect; the count and ink
        // checks run first so no action is sent for an empty aspect or an empty well.
        if (button == 0 && cell.type() == 0 && dipped != null) {
            if (count(dipped) <= 0) { view.showCaption(Component.m_237115_(LANG + "empty_aspect"), 2.0f); return; }
            if (seen.m_128457_("ink") <= 0f) { view.showCaption(Component.m_237115_(LANG + "no_ink"), 2.0f); return; }
            data.m_128359_("aspect", dipped);
            view.sendAction(ResearchTableStation.PLACE, data);
        } else if (button == 1 && cell.type() == 2) {
            // Only cells of type 2 can be erased, and only with a right click.
            view.sendAction(ResearchTableStation.ERASE, data);
            sound(0.7f);
        }
    }

    /**
     * Asks the server to fill slot TOOLS or NOTE; hand marks whether the request came from a click
     * on the spot itself rather than from onItemClick.
     */
    private static void insert(StationView view, int slot, boolean hand) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("slot", slot);
        data.m_128379_("hand", hand);
        view.sendAction(ResearchTableStation.INSERT, data);
    }

    /**
     * Asks the server to return the content of slot TOOLS or NOTE.
     */
    private static void take(StationView view, int slot) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("slot", slot);
        view.sendAction(ResearchTableStation.TAKE, data);
    }

    /**
     * Moves the palette page with wrap-around; with a single page nothing changes and no sound
     * plays.
     */
    private void turnPalette(int direction) {
        // Ceiling division with a floor of one page: 21 aspects give (21 + 19) / 20 = 2 pages, and
        // an empty list still counts as 1.
        int pages = Math.max(1, (aspects.size() + PER_PAGE - 1) / PER_PAGE);
        if (pages <= 1) return;
        // floorMod wraps both ways: going back from page 0 of 2 gives (0 - 1) mod 2 = 1, the last
        // page.
        palettePage = Math.floorMod(palettePage + direction, pages);
        sound(1.0f);
    }

    /**
     * Plays the same sound event for every desk action, varied only by pitch, at volume 0.35.
     */
    private static void sound(float pitch) {
        Minecraft.getInstance().getSoundManager().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, pitch, 0.35f));
    }

    /**
     * Picks the caption step: the server's hint if set, otherwise pick_pen, then dip, then write,
     * following the pen state.
     */
    private void updateCaption(StationView view) {
        String hint = seen.m_128461_("hint");
        // The server's hint wins; otherwise name the next step.
        String next = !hint.isEmpty() ? hint : !penHeld ? "pick_pen" : dipped == null ? "dip" : "write";
        // Sending only on change keeps the caption from being re-shown every frame.
        if (next.equals(caption)) return;
        caption = next;
        view.showCaption(Component.m_237115_(LANG + next), 0.0f);
    }

    // --- reading ----------------------------------------------------------------------------------

    private void read(StationView view) {
        // Rebuilds everything derived from the station data: cells, hex size, palette list, page
        // clamp, and the pen reset when the ink well is empty.
        CompoundTag state = view.state().data();
        // Unchanged data skips the rebuild, so onStateChanged and onSceneReady may call this
        // freely.
        if (state.equals(seen)) return;
        seen = state.m_6426_();

        Map<String, Cell> read = new HashMap<>();
        int reach = 0;
        ListTag hexes = state.m_128437_("hexes", 10); // 10: compound tags
        for (int i = 0; i < hexes.size(); i++) {
            CompoundTag hex = hexes.m_128728_(i);
            Cell cell = new Cell(hex.m_128451_("q"), hex.m_128451_("r"), hex.m_128451_("t"),
                    hex.m_128441_("a") ? hex.m_128461_("a") : null);
            // The map key is "q:r", the same format hexAt and the neighbour lookup build; reach
            // below uses the cube distance, e.g. cell (2, -1) gives (2 + 1 + 1) / 2 = 2.
            read.put(cell.q() + ":" + cell.r(), cell);
            // Hex distance from the centre, in axial coordinates.
            reach = Math.max(reach, (Math.abs(cell.q()) + Math.abs(cell.r()) + Math.abs(cell.q() + cell.r())) / 2);
        }
        // hexSize divides BOARD by the larger of the grid's width and depth in hex units: reach 2
        // gives max(8, 5 * 1.732 = 8.66), so hexSize is about 1.27; a single centre cell gives
        // max(2, 1.73) = 2, so 5.5.
        cells = read;
        // Fit the whole grid into the board: (3*reach+2) wide, (2*reach+1)*sqrt3 deep.
        hexSize = BOARD / Math.max(3 * reach + 2, SQRT3 * (2 * reach + 1));

        Map<String, TcAspect> registry = CrucibleHud.aspects();
        // Pool aspects come first; bonus aspects are added only when not already in the pool, so
        // each tag appears once.
        List<String> offered = new ArrayList<>(state.m_128469_("pool").m_128431_());
        for (String bonus : state.m_128469_("bonus").m_128431_()) {
            if (!offered.contains(bonus)) offered.add(bonus);
        }
        // Primals (and unknown tags) before compounds, then by name.
        offered.sort(Comparator.comparing((String tag) -> {
            // The key is false for primals and for tags absent from the registry, and false sorts
            // before true, so those lead; ties fall back to the display name.
            TcAspect aspect = registry.get(tag);
            return aspect != null && !aspect.primal();
        }).thenComparing(tag -> AspectIcons.name(tag)));
        aspects = offered;
        // Keeps the page at or below the last page: with 20 aspects the last page index is (20 -
        // 1) / 20 = 0.
        palettePage = Math.min(palettePage, Math.max(0, (aspects.size() - 1) / PER_PAGE));

        // An empty ink well drops the quill and its dipped aspect, as when the tools are taken
        // away.
        if (!state.m_128471_("tools")) { penHeld = false; dipped = null; }
    }

    /**
     * Usable amount of an aspect: its pool count plus its bonus count, 0 when the tag is absent
     * from both.
     */
    private int count(String tag) {
        return seen.m_128469_("pool").m_128451_(tag) + seen.m_128469_("bonus").m_128451_(tag);
    }

    // --- geometry ---------------------------------------------------------------------------------

    @Nullable
    private Spot find(float x, float z) {
        // Tests regions in a fixed order (ink well, dishes, note, palette, arrows) and returns the
        // first match, or null.
        if (Math.abs(x - INK_X) <= INK_HALF + 0.6f && Math.abs(z - INK_Z) <= INK_HALF + 0.6f) {
            return new Spot(Kind.INKWELL, null, null, 0);
        }
        // A dish counts as hit within 1.6 of its centre, compared squared to avoid a square root.
        for (int i = 0; i < 2; i++) {
            float dx = x - DISH_X;
            float dz = z - DISH_Z[i];
            if (dx * dx + dz * dz <= 2.5599997f) { // within 1.6 of the dish centre
                return new Spot(Kind.DISH, null, null, i);
            }
        }
        // Anywhere on the note square is a spot: HEX when a grid cell lies under the point,
        // otherwise NOTE.
        if (x >= NOTE_X && x < NOTE_X + NOTE_SIZE && z >= NOTE_Z && z < NOTE_Z + NOTE_SIZE) {
            Cell cell = hexAt(x, z);
            return cell != null ? new Spot(Kind.HEX, cell, null, 0) : new Spot(Kind.NOTE, null, null, 0);
        }
        if (x >= PALETTE_X && x < PALETTE_X + COLUMNS * CELL) {
            if (z >= PALETTE_Z && z < PALETTE_Z + ROWS * CELL) {
                // Row-major index on the current page: page 1, row 2, column 3 gives 20 + 2 * 4 +
                // 3 = 31; indexes past the list end return null, so empty cells are not clickable.
                int index = palettePage * PER_PAGE + (int) ((z - PALETTE_Z) / CELL) * COLUMNS + (int) ((x - PALETTE_X) / CELL);
                return index < aspects.size() ? new Spot(Kind.ASPECT, null, aspects.get(index), index) : null;
            }
            // The arrow band is split at the palette's middle, x = 10.8: the left half is
            // PREVIOUS, the right half NEXT.
            if (z >= ARROWS_Z && z < ARROWS_Z + 1.6f) {
                return x < PALETTE_X + COLUMNS * CELL / 2.0f ? new Spot(Kind.PREVIOUS, null, null, 0) : new Spot(Kind.NEXT, null, null, 0);
            }
        }
        return null;
    }

    /**
     * Converts a desk point to the cell under it, or null when that axial position holds no cell.
     */
    @Nullable
    private Cell hexAt(float x, float z) {
        // Offsets from the board centre are measured in hex radii, so the conversion below matches
        // hexX and hexZ.
        float fx = (x - BOARD_X) / hexSize;
        float fz = (z - BOARD_Z) / hexSize;
        // Inverts the flat-top layout: the centre of cell (1, 0), at fx = 1.5 and fz = sqrt3 / 2,
        // gives q = 1 and r = -0.5 + 0.5 = 0.
        float q = 2.0f / 3.0f * fx;
        float r = -1.0f / 3.0f * fx + SQRT3 / 3.0f * fz;
        float s = -q - r;
        int rq = Math.round(q), rr = Math.round(r), rs = Math.round(s);
        float dq = Math.abs(rq - q), dr = Math.abs(rr - r), ds = Math.abs(rs - s);
        // Cube rounding: the coordinate with the largest rounding error is rebuilt from the other
        // two, so q + r + s = 0 holds and the nearest hex is chosen.
        if (dq > dr && dq > ds) rq = -rr - rs;
        else if (dr > ds) rr = -rq - rs;
        return cells.get(rq + ":" + rr);
    }

    /** Axial to desk coordinates, flat-top layout. */
    private float hexX(Cell cell) { return BOARD_X + hexSize * 1.5f * cell.q(); }
    /**
     * Each step in r moves sqrt3 radii in z, and odd q columns shift by half of that.
     */
    private float hexZ(Cell cell) { return BOARD_Z + hexSize * SQRT3 * (cell.r() + cell.q() / 2.0f); }

    // --- the block's own drawing -------------------------------------------------------------------

    private void hideLegacyDrawing(StationView view) {
        // Called every focused frame; parks the block entity's renderer by writing Long.MAX_VALUE
        // into that renderer's retryAfter map, found by reflection.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !(level.m_7702_(view.pos()) instanceof LegacyBlockEntity host)) return;
        Map<Object, Long> retry = retryMap(host);
        if (retry == null) return;
        retry.put(host, Long.MAX_VALUE); // parked so the renderer skips this block
        hidden = host;
    }

    private void showLegacyDrawing() {
        if (hidden == null) return;
        // Only undo our own park.
        Map<Object, Long> retry = retryMap(hidden);
        // The entry is removed only if it still holds the value written here, so an entry set by
        // the renderer itself is kept.
        if (retry != null && Long.valueOf(Long.MAX_VALUE).equals(retry.get(hidden))) retry.remove(hidden);
        hidden = null;
    }

    /** While the block's own renderer is parked, the table model is drawn here instead. */
    private boolean drawsTable() {
        return hidden != null && !hidden.m_58901_();
    }

    /**
     * Reads the renderer's private retryAfter field by reflection; a missing renderer or field or
     * any failure yields null, and the callers then skip hiding or unhiding.
     */
    @Nullable
    private static Map<Object, Long> retryMap(LegacyBlockEntity host) {
        try {
            Object renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().m_112265_(host);
            if (renderer == null) return null;
            Field field = renderer.getClass().getDeclaredField("retryAfter");
            field.setAccessible(true);
            return (Map<Object, Long>) field.get(renderer);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // On failure the block keeps its own drawing and drawsTable() stays false, so the
            // table is never drawn twice.
            return null;
        }
    }

    // --- the drawing -------------------------------------------------------------------------------

    private void paint(StationView view, PoseStack pose, MultiBufferSource buffers, int light) {
        // Painter for the desk node; draws the table model when parked, then tools, note, palette
        // and dishes, and the held quill last so it lies over them.
        TableCanvas canvas = new TableCanvas(pose, buffers, light);
        boolean tools = seen.m_128471_("tools");
        boolean note = seen.m_128471_("note");

        // The table model is drawn here only while the block's own renderer is parked.
        if (drawsTable()) ResearchTableModel.render(pose, buffers, light, tools);

        // The quill rests by the ink well; an empty ink well shows as a faint disc.
        if (tools) {
            // The resting quill is drawn only while the pen is not in hand, so the quill never
            // appears twice.
            if (!penHeld) {
                ResearchTableModel.quill(pose, buffers, light, 3.2f, 1.2f, 3.7f, 6.0f, -15f, 15f);
            }
        } else {
            canvas.disc(INK_X, INK_Z, 1.8f, 0.03f, 0x40E8D5A8);
        }

        drawNote(canvas, note);
        drawPalette(canvas);
        drawDishes(canvas);

        // The held pen follows the pointer, lowered over a hex, with a dot of the dipped colour.
        if (penHeld && pointer != null) {
            boolean onHex = spot != null && spot.kind() == Kind.HEX;
            // Over a hex the quill drops to 0.15 to look like writing; elsewhere it hovers near
            // 0.8, moved by a wave of the accumulated time.
            float lift = onHex ? 0.15f : 0.8f + 0.15f * Mth.m_14031_(time * 4.0f);
            ResearchTableModel.quill(pose, buffers, light, pointer.x, lift, pointer.z, 6.0f, -28.0f, 0.0f);
            if (dipped != null) {
                TcAspect aspect = CrucibleHud.aspects().get(dipped);
                // An aspect missing from the registry falls back to a fixed colour; 0xC0 alpha is
                // then set on the dot's colour.
                int colour = aspect == null ? 0x6060A0 : aspect.color();
                canvas.disc(pointer.x, pointer.z, 0.25f, 0.06f, 0xC0000000 | colour);
            }
        }
    }

    /**
     * Draws either an empty outline with a place_note prompt, or the parchment with its title, hex
     * grid, links, icons and completion wash.
     */
    private void drawNote(TableCanvas canvas, boolean note) {
        if (!note) {
            // Four 0.15-wide strips along the note square's edges form the empty outline.
            int frame = 0x60E8D5A8;
            canvas.rect(NOTE_X, NOTE_Z, NOTE_SIZE, 0.15f, 0.03f, frame);
            canvas.rect(NOTE_X, NOTE_Z + NOTE_SIZE - 0.15f, NOTE_SIZE, 0.15f, 0.03f, frame);
            canvas.rect(NOTE_X, NOTE_Z, 0.15f, NOTE_SIZE, 0.03f, frame);
            canvas.rect(NOTE_X + NOTE_SIZE - 0.15f, NOTE_Z, 0.15f, NOTE_SIZE, 0.03f, frame);
            String empty = I18n.m_118938_(LANG + "place_note");
            // Scaled down to fit the board's width.
            float scale = Math.min(0.07f, BOARD / Math.max(1.0f, canvas.width(empty, 1.0f)));
            // Text is centred on BOARD_X by subtracting half its scaled width; the scale above is
            // at most 0.07, and a text 220 wide at scale 1 fits 11 / 220 = 0.05.
            canvas.text(empty, BOARD_X - canvas.width(empty, scale) / 2.0f, BOARD_Z - 0.3f, scale, 0.05f, 0xC0E8D5A8);
            return;
        }

        // Thaumcraft's parchment, draped toward the table front; a plain sheet if the
        // texture cannot be drawn.
        float paperX = 16.2f;
        float paperZ = 0.79999983f;
        // The fallback sheet is cut at the table front: min(17.4, 16 - 0.8) gives a depth of about
        // 15.2.
        if (!canvas.drapedTexture(PARCHMENT, paperX, paperZ, PAPER_WIDE, PAPER_DEEP, 0.02f, TABLE_FRONT, PAPER_DROP, -1)) {
            canvas.rect(paperX, paperZ, PAPER_WIDE, Math.min(PAPER_DEEP, TABLE_FRONT - paperZ), 0.02f, 0xFFE8D5A8);
        }

        String key = seen.m_128461_("key");
        // Uses the translated research name when a translation exists, else the raw key; an empty
        // key draws no title.
        String label = I18n.m_118936_("tc.research_name." + key) ? I18n.m_118938_("tc.research_name." + key) : key;
        if (!label.isEmpty()) {
            // The title is scaled to at most 10 units wide and 0.06 at most.
            float scale = Math.min(0.06f, 10.0f / Math.max(1.0f, canvas.width(label, 1.0f)));
            canvas.text(label, BOARD_X - canvas.width(label, scale) / 2.0f, 1.8f, scale, 0.05f, INK);
        }

        Map<String, TcAspect> registry = CrucibleHud.aspects();
        for (Cell cell : cells.values()) {
            float x = hexX(cell), z = hexZ(cell);
            boolean aimed = spot != null && spot.kind() == Kind.HEX && spot.cell() == cell;
            // Type 1 cells get their own fill and edge; other cells light up only when aimed while
            // the pen is held.
            int fill = cell.type() == 1 ? 0x30604020 : aimed && penHeld ? 0x40FFFFFF : 0x143E281C;
            canvas.hexagon(x, z, hexSize * 0.92f, 0.04f, fill);
            canvas.hexagonEdge(x, z, hexSize * 0.92f, 0.06f, 0.05f, cell.type() == 1 ? 0xC05A3A1A : 0x703E281C);
        }
        // Lines between linked neighbours, drawn under the icons.
        for (Cell cell : cells.values()) {
            if (cell.aspect() == null) continue;
            // Three of the six axial directions; the other three are their negatives, so each
            // neighbouring pair is checked once, from one side.
            for (int[] dir : new int[][] { { 1, 0 }, { 0, 1 }, { 1, -1 } }) {
                Cell next = cells.get(cell.q() + dir[0] + ":" + (cell.r() + dir[1]));
                if (next == null || next.aspect() == null || !linked(registry, cell.aspect(), next.aspect())) continue;
                canvas.line(hexX(cell), hexZ(cell), hexX(next), hexZ(next), 0.12f, 0.07f, 0xC0603A80);
            }
        }
        // Placed aspects, plus a faint preview of the dipped one under the pen.
        for (Cell cell : cells.values()) {
            // Placed icons are drawn at full alpha; the dipped preview at alpha 0x70 appears only
            // over an empty cell under the held pen.
            if (cell.aspect() != null) icon(canvas, registry, cell.aspect(), hexX(cell), hexZ(cell), hexSize * 1.15f, 0.09f, 0xFF);
            else if (penHeld && dipped != null && spot != null && spot.kind() == Kind.HEX && spot.cell() == cell) {
                icon(canvas, registry, dipped, hexX(cell), hexZ(cell), hexSize * 1.15f, 0.09f, 0x70);
            }
        }
        // The wash covers the whole note square, and the done label sits 5.1 below the board
        // centre.
        if (seen.m_128471_("complete")) {
            // A finished note gets a wash and a done label.
            canvas.rect(NOTE_X, NOTE_Z, NOTE_SIZE, NOTE_SIZE, 0.11f, 0x30A060FF);
            String done = I18n.m_118938_(LANG + "done");
            canvas.text(done, BOARD_X - canvas.width(done, 0.09f) / 2.0f, BOARD_Z + 5.1f, 0.09f, 0.12f, 0xFF5A2A8A);
        }
    }

    // --- toasts ------------------------------------------------------------------------------------

    /** Queues notices for an aspect gain the server reports while the station is focused. */
    public void onEffect(StationView view, ResourceLocation effect, String node, CompoundTag data) {
        // Ignores other effects, unfocused views and data without an aspect tag.
        if (!ResearchTableStation.GAINED.equals(effect) || !view.isFocused() || data.m_128461_("aspect").isEmpty()) return;
        String tag = data.m_128461_("aspect");
        long now = Util.m_137550_();
        String name = AspectIcons.name(tag);
        // The pool change first, a new discovery under it in gold.
        NOTICES.add(new Notice(tag, legacyText("tc.addaspectpool", LANG + "notice.pool",
                Integer.toString(Math.max(1, data.m_128451_("amount"))), name), NOTICE_WHITE, now));
        // A new discovery adds a second, gold notice with the same timestamp; the oldest notices
        // are then dropped until at most five remain.
        if (data.m_128471_("new")) {
            NOTICES.add(new Notice(tag, legacyText("tc.addaspectdiscovery", LANG + "notice.discovery", null, name),
                    NOTICE_GOLD, now));
        }
        while (NOTICES.size() > NOTICE_MOST) NOTICES.remove(0);
    }

    /** Thaumcraft's own message when its key is present (%s is the amount, %n the name),
     *  otherwise ours. */
    private static String legacyText(String legacyKey, String ownKey, @Nullable String amount, String name) {
        // Builds notice text from the legacy translation when the current language has that key,
        // filling %s and %n by plain string replace; otherwise formats the own key with arguments.
        Language lang = Language.m_128107_();
        if (lang.m_6722_(legacyKey)) {
            String pattern = lang.m_6834_(legacyKey);
            // A null amount skips the %s replacement, which is how the discovery message is built.
            return (amount == null ? pattern : pattern.replace("%s", amount)).replace("%n", name);
        }
        // The own key receives the amount then the name, or only the name when the amount is null.
        return amount == null ? I18n.m_118938_(ownKey, name) : I18n.m_118938_(ownKey, amount, name);
    }

    /**
     * One notice line: aspect tag for the icon, finished text, text colour, and creation time in
     * milliseconds.
     */
    private record Notice(String tag, String text, int colour, long at) {}

    /**
     * Draws the live notices stacked upward from the lower right corner, newest lowest, above the
     * screen's other content.
     */
    private static void renderNotices(GuiGraphics graphics, Screen screen) {
        long now = Util.m_137550_();
        // Notices expire here at draw time; there is no other timer.
        NOTICES.removeIf(gain -> now - gain.at() > NOTICE_TIME);
        Font font = Minecraft.getInstance().font;
        Map<String, TcAspect> registry = CrucibleHud.aspects();
        graphics.m_280168_().m_85836_();
        // The 450 z offset lifts the notices over the screen's other content; push and pop restore
        // the pose afterwards.
        graphics.m_280168_().m_252880_(0.0f, 0.0f, 450.0f);
        int row = 0;
        // Iterates newest first, so the newest notice takes row 0 at the bottom and older ones
        // stack above it.
        for (int i = NOTICES.size() - 1; i >= 0; i--, row++) {
            Notice gain = NOTICES.get(i);
            long age = now - gain.at();
            // Slide in from the right, hold, slide out again.
            float in = Mth.m_14036_(age / (float) NOTICE_SLIDE, 0.0f, 1.0f);
            float out = Mth.m_14036_((NOTICE_TIME - age) / (float) NOTICE_SLIDE, 0.0f, 1.0f);
            // Ease-out on both ends: at 125 ms, in = 0.5 gives 1 - 0.25 = 0.75, while out is still
            // 1, so the notice is three quarters in.
            float slide = Math.min(1.0f - (1.0f - in) * (1.0f - in), 1.0f - (1.0f - out) * (1.0f - out));
            int width = font.m_92895_(gain.text()) + 22;
            // At slide 1 the anchor sits 4 pixels from the right edge; at slide 0 it is pushed
            // right by the full text width plus 22.
            int x = Math.round(screen.f_96543_ - 4 + width * (1.0f - slide));
            // Rows are 18 pixels apart, and the first row ends 6 pixels above the bottom edge.
            int y = screen.f_96544_ - 6 - 18 * (row + 1);
            TcAspect aspect = registry.get(gain.tag());
            if (aspect != null) AspectIcons.render(graphics, aspect, x - 16, y);
            // Text is right-aligned to end 20 pixels left of the anchor, leaving room for the
            // 16-pixel icon drawn at x - 16.
            graphics.m_280056_(font, gain.text(), x - 20 - font.m_92895_(gain.text()), y + 4, gain.colour(), true);
        }
        graphics.m_280168_().m_85849_();
    }

    // --- parchment reading --------------------------------------------------------------------------

    private static boolean linked(Map<String, TcAspect> registry, String one, String two) {
        // Two aspects are linked when either lists the other among its components; unknown tags
        // link only through the known side.
        TcAspect a = registry.get(one), b = registry.get(two);
        return (a != null && a.components().contains(two)) || (b != null && b.components().contains(one));
    }

    // --- the palette --------------------------------------------------------------------------------

    private void drawPalette(TableCanvas canvas) {
        // Draws the palette's backing rectangle, one page of icons with counts, and a page
        // indicator when there is more than one page.
        Map<String, TcAspect> registry = CrucibleHud.aspects();
        // The backing rectangle reaches from 0.4 before the grid down past the arrow band.
        canvas.rect(PALETTE_X - 0.4f, PALETTE_Z - 0.4f, 9.8f, 13.85f, 0.02f, 0x50201828);
        if (aspects.isEmpty()) {
            String none = I18n.m_118938_(LANG + "no_aspects");
            canvas.text(none, PALETTE_X, PALETTE_Z + 1.0f, 0.05f, 0.05f, 0xFFE8D5A8);
            return;
        }
        // Slots map to columns by i % 4 and to rows by i / 4, matching the index arithmetic in
        // find().
        for (int i = 0; i < PER_PAGE; i++) {
            int index = palettePage * PER_PAGE + i;
            if (index >= aspects.size()) break;
            String tag = aspects.get(index);
            float x = PALETTE_X + (i % COLUMNS) * CELL, z = PALETTE_Z + (i / COLUMNS) * CELL;
            boolean aimed = spot != null && spot.kind() == Kind.ASPECT && tag.equals(spot.tag());
            // The dipped aspect's gold highlight takes precedence over the hover highlight.
            if (tag.equals(dipped)) canvas.rect(x + 0.05f, z + 0.05f, CELL - 0.1f, CELL - 0.1f, 0.03f, 0x80E0B050);
            else if (aimed) canvas.rect(x + 0.05f, z + 0.05f, CELL - 0.1f, CELL - 0.1f, 0.03f, 0x40FFFFFF);

            int amount = count(tag);
            // Aspects with a count of zero still show, faded to alpha 0x60, so the list stays
            // stable as stock runs out.
            icon(canvas, registry, tag, x + CELL / 2.0f, z + CELL / 2.0f - 0.15f, 1.6f, 0.05f, amount > 0 ? 0xFF : 0x60);
            // The amount, in the lower right corner.
            String stock = Integer.toString(amount);
            float scale = 0.045f;
            // The count is right-aligned 0.15 inside the cell's right edge.
            canvas.text(stock, x + CELL - 0.15f - canvas.width(stock, scale), z + CELL - 0.55f,
                    scale, 0.08f, amount > 0 ? 0xFFF8E9C7 : 0xFF9A8A7A);
        }
        int pages = Math.max(1, (aspects.size() + PER_PAGE - 1) / PER_PAGE);
        if (pages > 1) {
            // Shows the page as one-based, e.g. 2/3, between the arrow glyphs, centred over the
            // palette.
            String turn = "\u2039  " + (palettePage + 1) + "/" + pages + "  \u203a";
            float scale = 0.06f;
            canvas.text(turn, PALETTE_X + COLUMNS * CELL / 2.0f - canvas.width(turn, scale) / 2.0f, ARROWS_Z + 0.2f, scale, 0.05f, 0xFFF8E9C7);
        }
    }

    // --- the mixing dishes -------------------------------------------------------------------------

    private void drawDishes(TableCanvas canvas) {
        // Each dish is a rim disc (lighter when aimed) with a smaller dark disc inside, plus the
        // icon of its aspect if filled.
        Map<String, TcAspect> registry = CrucibleHud.aspects();
        for (int i = 0; i < 2; i++) {
            boolean aimed = spot != null && spot.kind() == Kind.DISH && spot.index() == i;
            canvas.disc(DISH_X, DISH_Z[i], DISH_RADIUS, 0.03f, aimed ? 0xFF8A8478 : 0xFF6E685E);
            canvas.disc(DISH_X, DISH_Z[i], DISH_RADIUS - 0.25f, 0.04f, 0xFF3A362F);
            if (dishes[i] != null) icon(canvas, registry, dishes[i], DISH_X, DISH_Z[i], 1.5f, 0.06f, 0xFF);
        }
        // A plus sign halfway between the two dish centres shows that the dishes combine.
        canvas.text("+", DISH_X - 0.25f, (DISH_Z[0] + DISH_Z[1]) / 2.0f - 0.4f, 0.09f, 0.05f, 0xC0E8D5A8);
    }

    // --- icons / cursor tooltip ----------------------------------------------------------------------

    private static void icon(TableCanvas canvas, Map<String, TcAspect> registry, String tag, float x, float z, float size, float lift, int alpha) {
        // Draws an aspect's texture tinted with its colour at the given alpha; unknown aspects use
        // grey and no texture.
        TcAspect aspect = registry.get(tag);
        // The alpha is shifted into the top byte and the colour is masked to its low 24 bits, so
        // the aspect's own alpha never leaks through.
        int colour = (alpha << 24) | (aspect == null ? 0x808080 : aspect.color() & 0xFFFFFF);
        ResourceLocation texture = aspect == null ? null : ResourceLocation.m_135820_(aspect.texture());
        // Any failure (no aspect, a null or empty texture, or a texture draw that returns false)
        // draws a coloured disc instead.
        if (texture == null || aspect.texture().isEmpty() || !canvas.texture(texture, x - size / 2.0f, z - size / 2.0f, size, size, lift, colour)) {
            canvas.disc(x, z, size * 0.4f, lift, colour); // missing art degrades to the colour, never a hole
        }
    }

    /**
     * Runs after every screen renders, for all screens, because it is registered on the Forge
     * event bus in setup.
     */
    private static void renderTooltip(ScreenEvent.Render.Post event) {
        // Notices draw on any screen, not only the station's.
        if (!NOTICES.isEmpty()) renderNotices(event.getGuiGraphics(), event.getScreen());

        ResearchTableClient self = focused;
        // The tooltip needs an open desk with a current spot, and the screen must be a station
        // screen.
        if (self == null || self.spot == null || !DiegesisClient.isStationScreen(event.getScreen())) return;
        List<Component> lines = self.tooltip();
        if (!lines.isEmpty()) event.getGuiGraphics().m_280666_(Minecraft.getInstance().font, lines, event.getMouseX(), event.getMouseY());
    }

    /**
     * Builds the tooltip for the current spot; callers must ensure spot is not null.
     */
    private List<Component> tooltip() {
        Map<String, TcAspect> registry = CrucibleHud.aspects();
        boolean tools = seen.m_128471_("tools");
        return switch (spot.kind()) {
            // Ink is shown as a rounded percentage of the ink fraction, so 0.375 reads 38.
            case INKWELL -> !tools
                    ? List.of(Component.m_237115_(LANG + "tip.tools_empty"))
                    : List.of(Component.m_237115_(LANG + (penHeld ? "tip.pen_return" : "tip.pen_take")),
                            Component.m_237110_(LANG + "tip.ink", Math.round(seen.m_128457_("ink") * 100)));
            case NOTE -> List.of(Component.m_237115_(LANG + (seen.m_128471_("note") ? "tip.note_take" : "tip.note_empty")));
            // Empty hexes have no tooltip; filled ones reuse the shared aspect tip without a
            // count.
            case HEX -> spot.cell().aspect() == null ? List.of()
                    : CrucibleHud.aspectTip(spot.cell().aspect(), colour(registry, spot.cell().aspect()), -1, -1);
            case ASPECT -> CrucibleHud.aspectTip(spot.tag(), colour(registry, spot.tag()), count(spot.tag()), -1);
            case PREVIOUS, NEXT -> List.of(Component.m_237115_(LANG + "tip.page"));
            // An empty dish shows a hint; a filled one shows its aspect like a hex.
            case DISH -> dishes[spot.index()] == null
                    ? List.of(Component.m_237115_(LANG + "tip.dish"))
                    : CrucibleHud.aspectTip(dishes[spot.index()], colour(registry, dishes[spot.index()]), -1, -1);
        };
    }

    /**
     * Registry colour of an aspect, or white for tags the registry lacks.
     */
    private static int colour(Map<String, TcAspect> registry, String tag) {
        TcAspect aspect = registry.get(tag);
        return aspect == null ? 0xFFFFFF : aspect.color();
    }
}
