// Stand-in for Diegesis's NodeView (stubs/, not the real class): a named scene node; its moves are logged, in order.
package com.pockyl.diegesis.api.client;

import com.pockyl.diegesis.api.scene.Visual;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class NodeView {
    /** One moveTo / rotateTo / scaleTo call (scale keeps y = z = 0). */
    public record Move(String kind, float x, float y, float z, float seconds) { }

    private final List<Move> moves = new ArrayList<>();
    private boolean visible = true, hovered;
    private @Nullable NodePainter painter;
    private @Nullable Visual visual;

    NodeView() { }

    public void setPainter(@Nullable NodePainter painter) { this.painter = painter; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public boolean isHovered() { return hovered; }

    public void moveTo(float x, float y, float z, float seconds) {
        moves.add(new Move("move", x, y, z, seconds));
    }

    public void rotateTo(float x, float y, float z, float seconds) {
        moves.add(new Move("rotate", x, y, z, seconds));
    }

    public void scaleTo(float scale, float seconds) {
        moves.add(new Move("scale", scale, 0F, 0F, seconds));
    }

    /** A drawn shape in place of the visual; this host draws no shapes. */
    public void setShape(@Nullable String shape, @Nullable ResourceLocation texture) { }

    public void setVisual(@Nullable Visual visual) { this.visual = visual; }

    /** This host draws no tint. */
    public void setTint(int tint) { }

    // host
    public void setHovered(boolean hovered) { this.hovered = hovered; }
    public @Nullable NodePainter painter() { return painter; }
    public @Nullable Visual visual() { return visual; }
    public List<Move> moves() { return moves; }
}
