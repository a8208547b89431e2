// Stand-in for Diegesis's NodeView (stubs/, not the real class): a named scene node; moves apply at once and are logged.
package com.pockyl.diegesis.api.client;

import com.pockyl.diegesis.api.scene.Visual;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class NodeView {
    /** One moveTo / rotateTo / scaleTo call (scale keeps y = z = 0). */
    public record Move(String kind, float x, float y, float z, float seconds) { }

    private final String name;
    private final Vector3f position = new Vector3f(), rotation = new Vector3f();
    private final List<Move> moves = new ArrayList<>();
    private float scale = 1F;
    private boolean visible = true, hovered;
    private @Nullable NodePainter painter;
    private @Nullable String shape;
    private @Nullable ResourceLocation texture;
    private @Nullable Visual visual;
    private int tint = 0xFFFFFFFF;

    NodeView(String name) { this.name = name; }

    public void setPainter(@Nullable NodePainter painter) { this.painter = painter; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public boolean isHovered() { return hovered; }

    public void moveTo(float x, float y, float z, float seconds) {
        position.set(x, y, z);
        moves.add(new Move("move", x, y, z, seconds));
    }

    public void rotateTo(float x, float y, float z, float seconds) {
        rotation.set(x, y, z);
        moves.add(new Move("rotate", x, y, z, seconds));
    }

    public void scaleTo(float scale, float seconds) {
        this.scale = scale;
        moves.add(new Move("scale", scale, 0F, 0F, seconds));
    }

    public void setShape(@Nullable String shape, @Nullable ResourceLocation texture) {
        this.shape = shape;
        this.texture = texture;
    }

    public void setVisual(@Nullable Visual visual) { this.visual = visual; }

    public void setTint(int tint) { this.tint = tint; }

    // host
    public String name() { return name; }
    public void setHovered(boolean hovered) { this.hovered = hovered; }
    public @Nullable NodePainter painter() { return painter; }
    public Vector3f position() { return new Vector3f(position); }
    public Vector3f rotation() { return new Vector3f(rotation); }
    public float scale() { return scale; }
    public @Nullable String shape() { return shape; }
    public @Nullable ResourceLocation texture() { return texture; }
    public @Nullable Visual visual() { return visual; }
    public int tint() { return tint; }
    public List<Move> moves() { return moves; }
}
