// Stand-in for Diegesis's DiegesisClient (stubs/, not the real class): behaviour registry, open views and a frame driver.
package com.pockyl.diegesis.api.client;

import com.pockyl.diegesis.api.station.StationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public final class DiegesisClient {
    /** The screen shown while a station view is open. */
    public static final class StationScreen extends Screen {
        private final StationView view;

        StationScreen(StationView view) { this.view = view; }

        public StationView view() { return view; }
    }

    private static final Map<ResourceLocation, Function<StationView, StationBehavior>> BEHAVIORS = new LinkedHashMap<>();
    private static final List<StationView> VIEWS = new ArrayList<>();
    private static @Nullable StationView focused;
    private static @Nullable GuiGraphics graphics;
    private static int mouseX, mouseY;

    private DiegesisClient() { }

    public static void registerBehavior(ResourceLocation station, Function<StationView, StationBehavior> factory) {
        BEHAVIORS.put(station, factory);
    }

    public static boolean isStationScreen(@Nullable Screen screen) { return screen instanceof StationScreen; }

    public static Optional<StationView> focusedStation() { return Optional.ofNullable(focused); }

    // ---- host ----

    public static Set<ResourceLocation> behaviors() { return Collections.unmodifiableSet(BEHAVIORS.keySet()); }

    /** Open views, as a snapshot. */
    public static List<StationView> views() { return List.copyOf(VIEWS); }

    public static void mouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** The GuiGraphics of the last frame, or null before the first. */
    public static @Nullable GuiGraphics graphics() { return graphics; }

    /** Called by Diegesis.use: opens a view when the opener is this client's player and a behaviour exists. */
    public static Optional<StationView> open(StationContext station, ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer self = minecraft.player;
        Function<StationView, StationBehavior> factory = BEHAVIORS.get(station.type().id());
        if (factory == null || self == null
                || !self.m_36316_().getName().equals(player.m_36316_().getName())) return Optional.empty();
        StationView view = new StationView(station, player, factory);
        VIEWS.add(view);
        view.behavior().onOpen(view);
        focused = view;
        minecraft.screen = new StationScreen(view);
        return Optional.of(view);
    }

    /** Called by Diegesis.close: closes the views that player opened. */
    public static void close(ServerPlayer player) {
        for (StationView view : views()) {
            if (view.player() != player) continue;
            view.behavior().onClose(view);
            view.open = false;
            VIEWS.remove(view);
            if (focused == view) focused = null;
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof StationScreen screen && screen.view() == view) minecraft.screen = null;
        }
    }

    /** One client frame: behaviours, then node painters (into each view's fresh buffers), then the screen event. */
    public static void frame(float dt) {
        for (StationView view : views()) view.behavior().frame(view, dt);
        for (StationView view : views()) {
            view.buffers().clear();
            for (NodeView node : List.copyOf(view.nodes().values())) {
                if (node.isVisible() && node.painter() != null) {
                    node.painter().paint(new PoseStack(), view.buffers(), 0xF000F0);
                }
            }
        }
        graphics = new GuiGraphics();
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, dt));
        }
    }
}
