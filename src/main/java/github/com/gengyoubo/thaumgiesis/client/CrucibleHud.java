/*
 * Draws the crucible's screen overlay and manages the recipe book that sits on the station for one
 * crucible view at a time. open resets all per-view state, close drops it, and every other
 * lifecycle method ignores any view other than the one that was opened. sceneReady sets up
 * painters for the closed and open book nodes, and frame animates them each frame. The render
 * listener added by register reads the station's essentia tag on each screen draw, compares it
 * with the last snapshot, and, while the goggles reveal it, draws a grid of aspect cells with
 * floating change labels. A static aspect map, loaded lazily, is shared by the grid and by
 * aspectTip.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.NodePainter;
import com.pockyl.diegesis.api.client.StationView;

import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/// The crucible's screen overlay: the recipe book nodes and, while the goggles
/// reveal it, the essentia readout with per-aspect icons, counts and changes.
final class CrucibleHud {
    /**
     * Prefix for every translation key built here.
     */
    private static final String LANG = "thaumgiesis.crucible.";
    /**
     * How long a floating change label lasts, measured on the same clock read in track and
     * renderEssentia.
     */
    private static final long CHANGE_TIME = 900L;
    /**
     * How long an icon pulses after its amount changes, on the same clock.
     */
    private static final long PULSE_TIME = 300L;
    private static final int PANEL = 0xE0221B2A;
    private static final int PANEL_EDGE = 0xFF735B42;
    private static final int PANEL_LIGHT = 0x40C9A97A;
    private static final int TEXT = 0xFFF8E9C7;
    private static final int TEXT_DIM = 0xFFBFA98A;

    /**
     * Stays null until first needed. If the runtime is absent it is loaded as an empty map, and
     * only aspects() retries in that case.
     */
    private static @Nullable Map<String, TcAspect> aspectIcons;

    /**
     * The view this overlay follows, or null when none is open.
     */
    private @Nullable StationView station;
    private @Nullable CrucibleRecipeBook book;
    private CrucibleGoggles goggles;
    /**
     * The essentia seen on the previous draw, used as the baseline for diffs.
     */
    private CompoundTag lastEssentia = new CompoundTag();
    /**
     * Stays false until the first snapshot, so the opening amounts are not counted as changes.
     */
    private boolean essentiaSeen;
    /**
     * Tags with a positive amount, in String order.
     */
    private List<String> aspectOrder = List.of();
    /**
     * Holds the latest change for each tag. Entries are cleared only by open; old ones are skipped
     * once their age passes the pulse or label time.
     */
    private final Map<String, Change> changes = new HashMap<>();
    /**
     * Hover lift of the closed book, from 0 to 1.
     */
    private float closedLift;

    void register(IEventBus bus) {
        bus.addListener(this::render);
    }

    /**
     * Resets everything, so nothing from a previously opened crucible carries over.
     */
    void open(StationView view) {
        this.station = view;
        book = null;
        goggles = new CrucibleGoggles();
        lastEssentia = new CompoundTag();
        essentiaSeen = false;
        aspectOrder = List.of();
        changes.clear();
        closedLift = 0f;
        updateBookNode(view);
    }

    /**
     * Drops the book and shows the closed book node again.
     */
    void close(StationView view) {
        if (station == view) {
            book = null;
            updateBookNode(view);
            this.station = null;
        }
    }

    /**
     * Each painter reads the book field when it paints, so it picks up later loads and drops. The
     * closed book's lift is exaggerated by 1.2.
     */
    void sceneReady(StationView view) {
        view.node("recipe_book").ifPresent(node ->
                node.setPainter((pose, buffers, light) ->
                        CrucibleRecipeBook.paintClosed(pose, buffers, light, closedLift * 1.2f)));
        view.node(CrucibleRecipeBook.NODE).ifPresent(node -> {
            node.setVisible(book != null && book.isShown());
            node.setPainter(new NodePainter() {
                @Override
                public void paint(PoseStack pose, MultiBufferSource buffers, int light) {
                    if (book != null) book.paint(pose, buffers, light);
                }

                public boolean smooth() {
                    return true;
                }
            });
        });
        updateBookNode(view);
    }

    /**
     * The book is loaded only on the first toggle. Later toggles just flip whether it is wanted.
     */
    void toggleBook(StationView view) {
        if (station != view) return;
        if (book == null) book = CrucibleRecipeBook.load();
        book.setWanted(!book.isWanted());
        updateBookNode(view);
    }

    /**
     * The lift moves toward 1 while hovered and toward 0 otherwise, at a rate capped at a full
     * step. For example, delta 0.05 gives a factor of 0.6. The book gets essentia only while the
     * goggles reveal it, and it is dropped once it reports that it is no longer shown.
     */
    void frame(StationView view, float delta) {
        if (station != view) return;
        boolean closedHovered = view.node("recipe_book").map(node -> node.isHovered()).orElse(false);
        closedLift = Mth.m_14179_(Math.min(1f, delta * 12f), closedLift, closedHovered ? 1f : 0f);
        if (book == null) return;
        CompoundTag essentia = view.state().data().m_128469_("essentia");
        book.frame(view, delta, seeing() ? essentia : null);
        if (!book.isShown()) {
            book = null;
            updateBookNode(view);
        }
    }

    void clickBook() {
        if (book != null && book.isWanted()) book.click();
    }

    /**
     * A positive delta turns by -1 and a negative one by +1. Zero is ignored.
     */
    void scrollBook(double delta) {
        if (book != null && book.isWanted() && delta != 0d) book.turn(delta > 0d ? -1 : 1);
    }

    /**
     * Hides the closed book while this view's book is wanted, so the closed and open models never
     * show together.
     */
    void updateBookNode(StationView view) {
        view.node("recipe_book")
                .ifPresent(node -> node.setVisible(station != view || book == null || !book.isWanted()));
    }

    /**
     * Active only on a station screen whose focused station is the one this overlay follows.
     */
    private boolean active(Screen screen) {
        if (station == null || !DiegesisClient.isStationScreen(screen)) return false;
        return DiegesisClient.focusedStation().orElse(null) == station;
    }

    private boolean seeing() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && goggles.reveals(player);
    }

    /**
     * track runs before the goggles check, so changes are recorded even while the essentia is
     * hidden. The book's tooltip is drawn after the grid.
     */
    private void render(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!active(screen)) return;
        GuiGraphics graphics = event.getGuiGraphics();
        CompoundTag essentia = station.state().data().m_128469_("essentia");
        track(essentia);
        if (seeing()) renderEssentia(screen, graphics, essentia, event.getMouseX(), event.getMouseY());
        if (book != null) book.renderTooltip(graphics, Minecraft.getInstance().font, event.getMouseX(), event.getMouseY());
    }

    /**
     * Only tags present in the new essentia are compared, so a tag that disappears records no
     * change. For example, ignis going from 5 to 3 records Change(now, -2).
     */
    private void track(CompoundTag essentia) {
        // Once the first snapshot is recorded, unchanged essentia skips all work, including re-sorting.
        if (essentiaSeen && lastEssentia.equals(essentia)) return;
        long now = Util.m_137550_();
        if (essentiaSeen) {
            for (String tag : essentia.m_128431_()) {
                int delta = essentia.m_128451_(tag) - lastEssentia.m_128451_(tag);
                if (delta != 0) changes.put(tag, new Change(now, delta));
            }
        }
        essentiaSeen = true;
        lastEssentia = essentia.m_6426_();
        // Zero amounts drop out here, which removes their cells from the grid.
        aspectOrder = essentia.m_128431_().stream()
                .filter(key -> essentia.m_128451_(key) > 0)
                .sorted()
                .toList();
    }

    private void renderEssentia(Screen screen, GuiGraphics graphics, CompoundTag essentia, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        int top = 27;
        // With nothing to show, only a centred message panel is drawn.
        if (aspectOrder.isEmpty()) {
            Component empty = Component.m_237115_(LANG + "no_aspects");
            int width = font.m_92852_(empty) + 12;
            int left = (screen.f_96543_ - width) / 2;
            panel(graphics, left, top, width, 16);
            graphics.m_280653_(font, empty, screen.f_96543_ / 2, top + 4, TEXT_DIM);
            return;
        }
        if (aspectIcons == null) aspectIcons = loadAspects();
        long now = Util.m_137550_();
        int count = aspectOrder.size();
        int cell = 30;
        // Fits 30-pixel cells into two thirds of the width minus 12, clamped to 1–10. A width of
        // 480 gives (320-12)/30 = 10, and a width of 300 gives 6.
        int columns = Math.max(1, Math.min(10, (screen.f_96543_ * 2 / 3 - 12) / cell));
        int total = 0;
        List<Component> tooltip = null;

        for (int index = 0; index < count; index++) {
            int row = index / columns;
            // With 13 aspects and 10 columns, row 0 holds 10 cells and row 1 holds 3.
            int inRow = Math.min(columns, count - row * columns);
            int rowTop = top + row * 23;
            int rowLeft = (screen.f_96543_ - inRow * cell) / 2;
            // At the start of a row this equals inRow, which is the only place it is used.
            int rowCells = Math.min(columns, count - index + index % columns);
            if (index % columns == 0) {
                // One panel per row, 3 pixels wider on each side and 21 tall. Rows are 23 apart,
                // leaving a 2-pixel gap.
                panel(graphics, rowLeft - 3, rowTop, rowCells * cell + 6, 21);
            }
            String tag = aspectOrder.get(index);
            TcAspect aspect = aspectIcons.get(tag);
            int amount = essentia.m_128451_(tag);
            total += amount;

            int cellLeft = rowLeft + index % columns * cell;
            // An unknown tag gets a fallback tint and a "?" glyph.
            int rgb = aspect == null ? 0xEADAB9 : aspect.color() & 0x00FFFFFF;
            graphics.m_280509_(cellLeft - 1, rowTop + 1, cellLeft + 17, rowTop + 19, 0x30000000 | rgb);

            Change change = changes.get(tag);
            // The pulse falls from 1 to 0 over PULSE_TIME. Squaring it makes the icon grow by up
            // to 1.3×; halfway through, the scale is 1.075.
            float pulse = change == null ? 0f : 1f - Mth.m_14036_((now - change.at) / (float) PULSE_TIME, 0f, 1f);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cellLeft + 8, rowTop + 10, 0);
            float bump = 1f + 0.3f * pulse * pulse;
            graphics.m_280168_().m_85841_(bump, bump, 1f);
            if (aspect != null) AspectIcons.render(graphics, aspect, -8, -8);
            else graphics.m_280137_(font, "?", 0, -4, TEXT);
            graphics.m_280168_().m_85849_();

            graphics.m_280488_(font, Integer.toString(amount), cellLeft + 16, rowTop + 7,
                    pulse > 0f ? lerpColour(pulse, TEXT, 0xFFFFFFFF) : TEXT);

            // Each cell's hover box is 30 by 21. A later cell overwrites an earlier one, so at
            // most one tooltip is drawn.
            if (mouseX >= cellLeft && mouseX < cellLeft + cell && mouseY >= rowTop && mouseY < rowTop + 21) {
                tooltip = aspectTip(tag, rgb, amount, -1);
            }
        }

        // A second pass, lifted to z 200, draws the change labels over every cell.
        for (int index = 0; index < count; index++) {
            Change change = changes.get(aspectOrder.get(index));
            if (change == null) continue;
            float age = (now - change.at) / (float) CHANGE_TIME;
            if (age >= 1f) continue;
            int row = index / columns;
            int rowTop = top + row * 23;
            int rowCells = Math.min(columns, count - index + index % columns);
            int cellLeft = (screen.f_96543_ - rowCells * cell) / 2 + index % columns * cell;
            // Opacity follows 1 − age² with a floor of 8, and the label drifts 8 pixels down over
            // its life. At age 0.5 the alpha is 191.
            int alpha = Math.max(8, Math.round(255f * (1f - age * age)));
            String text = (change.delta > 0 ? "+" : "") + change.delta;
            int colour = change.delta > 0 ? 0x9CF08A : 0xF08A7A;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0f, 0f, 200f);
            graphics.m_280488_(font, text, cellLeft + 16, Math.round(rowTop + 20 + 8f * age), alpha << 24 | colour);
            graphics.m_280168_().m_85849_();
        }

        // Ceiling division: 13 aspects in 10 columns make 2 rows.
        int rows = (count + columns - 1) / columns;
        Component sum = Component.m_237110_(LANG + "total", total);
        graphics.m_280168_().m_85836_();
        // The total is centred under the last row at three-quarter scale.
        graphics.m_280168_().m_252880_(screen.f_96543_ / 2f, top + rows * 23 + 1, 0f);
        graphics.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        graphics.m_280653_(font, sum, 0, 0, TEXT_DIM);
        graphics.m_280168_().m_85849_();

        // Drawn last, so the tooltip sits above the grid and the labels.
        if (tooltip != null) graphics.m_280666_(font, tooltip, mouseX, mouseY);
    }

    /**
     * A filled background, an edged border and a light line one pixel inside the top.
     */
    private static void panel(GuiGraphics graphics, int left, int top, int width, int height) {
        graphics.m_280509_(left, top, left + width, top + height, PANEL);
        graphics.m_280637_(left, top, width, height, PANEL_EDGE);
        graphics.m_280656_(left + 1, left + width - 2, top + 1, PANEL_LIGHT);
    }

    /**
     * Interpolates each channel separately. Alpha uses an unsigned shift so that a high alpha byte
     * is not negative. Halfway from TEXT to white, red goes from 248 to 251.5, which rounds to
     * 252.
     */
    private static int lerpColour(float amount, int from, int to) {
        int a = Math.round(Mth.m_14179_(amount, from >>> 24, to >>> 24));
        int r = Math.round(Mth.m_14179_(amount, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(Mth.m_14179_(amount, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(Mth.m_14179_(amount, from & 0xFF, to & 0xFF));
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * A negative have or need omits that line. The grid passes need -1, so it shows only the
     * "have" line. A have/need line is green when have is at least need, otherwise red.
     */
    static List<Component> aspectTip(String tag, int colour, int have, int need) {
        if (aspectIcons == null) aspectIcons = loadAspects();
        List<Component> tip = new ArrayList<>();
        tip.add(Component.m_237113_(AspectIcons.name(tag)).m_130938_(style -> style.m_178520_(colour & 0x00FFFFFF)));
        TcAspect aspect = aspectIcons.get(tag);
        if (aspect != null) {
            // An aspect flagged primal, or one with fewer than two components, gets the primal
            // line. Otherwise its first two components are named.
            if (aspect.primal() || aspect.components().size() < 2) {
                tip.add(Component.m_237115_(LANG + "aspect.primal")
                        .m_130938_(style -> style.m_178520_(0xA08B7B)));
            } else {
                tip.add(Component.m_237110_(LANG + "aspect.components",
                        AspectIcons.name(aspect.components().get(0)),
                        AspectIcons.name(aspect.components().get(1)))
                        .m_130938_(style -> style.m_178520_(0xA08B7B)));
            }
        }
        if (have >= 0 && need >= 0) {
            tip.add(Component.m_237110_(LANG + "aspect.have_need", have, need)
                    .m_130938_(style -> style.m_178520_(have >= need ? 0x8FD07A : 0xE08070)));
        } else if (have >= 0) {
            tip.add(Component.m_237110_(LANG + "aspect.have", have));
        } else if (need >= 0) {
            tip.add(Component.m_237110_(LANG + "aspect.need", need));
        }
        return tip;
    }

    /**
     * Unlike the other callers, this reloads when the map is empty, so aspects can appear once the
     * runtime becomes available.
     */
    static Map<String, TcAspect> aspects() {
        if (aspectIcons == null || aspectIcons.isEmpty()) aspectIcons = loadAspects();
        return aspectIcons;
    }

    /**
     * A runtime failure is logged and whatever was collected so far is returned. A repeated tag
     * keeps the last aspect with that tag.
     */
    private static Map<String, TcAspect> loadAspects() {
        Map<String, TcAspect> map = new HashMap<>();
        try {
            TcModernApi.runtime().ifPresent(rt ->
                    TcAspects.snapshot(rt).forEach(aspect -> map.put(aspect.tag(), aspect)));
        } catch (RuntimeException failure) {
            LogUtils.getLogger().warn("Could not load Thaumcraft aspect icons", failure);
        }
        return map;
    }

    /**
     * When the change was seen and its signed amount.
     */
    private record Change(long at, int delta) {
    }
}
