// Stand-in for Diegesis's StationView (stubs/, not the real class): the client's open view of a station; records what it is asked to show.
package com.pockyl.diegesis.api.client;

import com.pockyl.diegesis.api.event.SceneEvent;
import com.pockyl.diegesis.api.state.StationState;
import com.pockyl.diegesis.api.station.StationContext;
import com.pockyl.diegesis.api.station.StationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class StationView {
    public record Particles(DiegesisParticles kind, Vector3f at, Vector3f velocity, float spread, int count, int colour) { }
    public record Sound(SoundEvent sound, @Nullable String node, float volume, float pitch) { }
    public record Stream(String key, Vector3f from, Vector3f to, int colour, float strength, @Nullable String node) { }

    private final StationContext station;
    private final ServerPlayer player;
    private final StationBehavior behavior;
    private final Map<String, NodeView> nodes = new LinkedHashMap<>();
    private final Map<String, Vector3f> pointers = new HashMap<>();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    private final List<Particles> particles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final List<Stream> streams = new ArrayList<>();
    private @Nullable Vector3f cursor;
    private @Nullable Component caption;
    private float captionSeconds;
    private boolean carriedHidden;
    boolean open = true;

    StationView(StationContext station, ServerPlayer player, Function<StationView, StationBehavior> factory) {
        this.station = station;
        this.player = player;
        this.behavior = factory.apply(this);
    }

    public StationType type() { return station.type(); }

    public BlockPos pos() { return station.pos(); }

    public @Nullable ClientLevel level() { return Minecraft.getInstance().level; }

    public StationState state() { return station.state(); }

    public Optional<NodeView> node(String name) { return Optional.ofNullable(nodes.get(name)); }

    /** Delivered to the server logic as this view's player; ignored once the view is closed. */
    public void sendAction(String action, CompoundTag data) {
        if (open) station.logic().onCustomAction(station, player, action, data.m_6426_());
    }

    /** Where the cursor ray meets the horizontal plane at this height (block units). */
    public Optional<Vector3f> cursorOn(float height) {
        return Optional.ofNullable(cursor).map(at -> new Vector3f(at.x, height, at.z));
    }

    public Optional<Vector3f> pointerOn(String node, float height) {
        return Optional.ofNullable(pointers.get(node)).map(at -> new Vector3f(at.x, height, at.z));
    }

    public boolean isFocused() { return DiegesisClient.focusedStation().orElse(null) == this; }

    public void setCarriedHidden(boolean hidden) { carriedHidden = hidden; }

    public void showCaption(Component text, float seconds) {
        caption = text;
        captionSeconds = seconds;
    }

    public void spawnParticles(DiegesisParticles kind, Vector3f at, Vector3f velocity, float spread, int count, int colour) {
        particles.add(new Particles(kind, new Vector3f(at), new Vector3f(velocity), spread, count, colour));
    }

    public void playSound(SoundEvent sound, @Nullable String node, float volume, float pitch) {
        sounds.add(new Sound(sound, node, volume, pitch));
    }

    public void pourStream(String key, Vector3f from, Vector3f to, int colour, float strength, @Nullable String node) {
        streams.add(new Stream(key, new Vector3f(from), new Vector3f(to), colour, strength, node));
    }

    public MultiBufferSource.BufferSource buffers() { return buffers; }

    // ---- host ----

    public StationContext context() { return station; }
    public ServerPlayer player() { return player; }
    public StationBehavior behavior() { return behavior; }
    public Map<String, NodeView> nodes() { return nodes; }
    public boolean isCarriedHidden() { return carriedHidden; }
    public @Nullable Component caption() { return caption; }
    public float captionSeconds() { return captionSeconds; }
    public List<Particles> particles() { return particles; }
    public List<Sound> sounds() { return sounds; }
    public List<Stream> streams() { return streams; }
    public void setCursor(@Nullable Vector3f at) { cursor = at == null ? null : new Vector3f(at); }

    public void setPointer(String node, @Nullable Vector3f at) {
        if (at == null) pointers.remove(node);
        else pointers.put(node, new Vector3f(at));
    }

    /** The scene finished loading with these nodes. */
    public void sceneReady(String... names) {
        for (String name : names) nodes.computeIfAbsent(name, key -> new NodeView());
        behavior.onSceneReady(this);
    }

    /** A click on a node: an item click while the cursor carries a stack, else (or if unhandled) a scene event. */
    public void click(String node, int button) {
        ItemStack carried = Minecraft.getInstance().player.f_36095_.m_142621_();
        if (!carried.m_41619_() && behavior.onItemClick(this, node, carried, button, false)) return;
        behavior.onEvent(this, new SceneEvent.Click(node, button));
    }

    public boolean scroll(String node, double delta) { return behavior.onScroll(this, node, delta); }
}
