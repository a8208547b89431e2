package github.com.gengyoubo.thaumgiesis.client;

import com.pockyl.diegesis.api.client.DiegesisParticles;
import com.pockyl.diegesis.api.client.NodeView;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.scene.Visual;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

/// Animates a held container: carried over the target, tipped to pour a stream,
/// levelled again and carried away as its empty container.
final class PourMotion {
    private static final Vector3f ITEM_MIDDLE = new Vector3f(8f, 8f, 8f); // anchor at the item's centre
    private static final float LEAN = 16f;                                // degrees of forward lean
    private static final float ITEM_DRAWN = 8f;                           // model size the scale is relative to
    private static final float LIP_X = -0.3f, LIP_Y = 0.36f;              // spout position, as fractions of size
    private static final float ARRIVE = 0.3f;                             // seconds, carry in
    private static final float TIP = 0.2f;                                // seconds, tip to the pour angle
    private static final float FLOW = 0.8f;                               // seconds, pour
    private static final float BACK = 0.2f;                               // seconds, level again
    private static final float AWAY = 0.3f;                               // seconds, carry away and shrink
    private static final float ARC = 2f;                                  // height of the carry arc
    private static final float COCK = -12f;                              // degrees of lean while carrying in
    private static final float EMPTYING = 14f;                            // extra degrees while pouring
    private static final float OVER = 3.2f;                               // height above the target while pouring
    private static final float THROW = 1.3f;                              // horizontal reach of the stream
    private static final float FROM_SCALE = 0.5f;                         // scale at the start point
    private static final int WATER = 0xFF3F76E4;                          // stream and droplet colour

    private final NodeView node;
    private final String key;
    private final ItemStack full;
    private final Vector3f from, middle;
    private final float landY;
    private final @Nullable String liquidNode;
    private final float size, tilt, side, lipX, yaw;
    private float age;
    private boolean flowing, emptied;

    PourMotion(NodeView node, String key, ItemStack full, Vector3f from, Vector3f onto,
               @Nullable String liquidNode, float size, float side, float yaw) {
        this.node = node;
        this.key = key;
        // Copied so changes to the caller's stack cannot alter the container swapped in later.
        this.full = full.m_41777_();
        this.from = new Vector3f(from);
        landY = onto.y;
        this.liquidNode = liquidNode;
        this.size = size;
        this.side = side;
        this.yaw = yaw;
        // The sign of side mirrors the spout, the tilt and the stream direction.
        lipX = side * LIP_X;
        tilt = side * 105f;
        // Place the middle so the spout, not the centre, sits over the target.
        Vector3f lip = tipped(lipX, LIP_Y, size, tilt, yaw);
        Vector3f out = outward(THROW);
        // The middle is chosen so the tipped spout, not the item centre, sits OVER above the
        // landing height. It is also offset back by the stream's full reach.
        middle = new Vector3f(onto.x - out.x - lip.x,
                landY + OVER - lip.y,
                onto.z - out.z - lip.z);
        showItem(full.m_41720_());
        // Must follow showItem, which resets the node to full size.
        node.scaleTo(size / ITEM_DRAWN * FROM_SCALE, 0f);
        place(this.from, 0f);
    }

    /// Keeps the tipped spout at or above `y`.
    PourMotion lipAtLeast(float y) {
        Vector3f lip = tipped(lipX, LIP_Y, size, tilt, yaw);
        // Only raises the middle, never lowers it.
        middle.y = Math.max(middle.y, y - lip.y);
        return this;
    }

    /// Advances the motion; `false` once it has finished and the node is hidden.
    boolean frame(StationView view, float delta) {
        // Phases run 0.3 + 0.2 + 0.8 + 0.2 + 0.3 = 1.8 s. Each branch subtracts its duration
        // before the next.
        age += delta;
        float t = age;
        if (t < ARRIVE) {
            float u = smooth(t / ARRIVE);
            // The arc is sin(u·π): zero at both ends, ARC high halfway.
            Vector3f at = new Vector3f(from).lerp(middle, u).add(0f, ARC * Mth.m_14031_(u * (float) Math.PI), 0f);
            place(at, side * COCK * u);
            node.scaleTo(size / ITEM_DRAWN * Mth.m_14179_(u, FROM_SCALE, 1f), 0f);
            return true;
        }
        t -= ARRIVE;
        if (t < TIP) {
            float u = smooth(t / TIP);
            place(middle, Mth.m_14179_(u, side * COCK, tilt));
            return true;
        }
        t -= TIP;
        if (t < FLOW) {
            // The pour sound plays once, on the first pour frame.
            if (!flowing) {
                flowing = true;
                view.playSound(SoundEvents.f_11778_, null, 0.45f, 1f);
            }
            float u = t / FLOW;
            float angle = tilt + side * EMPTYING * u + 2f * Mth.m_14031_(age * 11f); // slight wobble
            place(middle, angle);
            // Ease in, run full, ease out towards the end of the pour.
            float strength = smooth(t / 0.08f) * (1f - 0.75f * smooth((u - 0.55f) / 0.45f));
            Vector3f lip = tipped(lipX, LIP_Y, size, angle, yaw).add(middle);
            // The stream lands at the target height, reaching outward with its strength.
            Vector3f out = outward(THROW * (0.4f + 0.6f * strength));
            view.pourStream(key, lip,
                    new Vector3f(lip.x + out.x, landY, lip.z + out.z),
                    WATER, strength, liquidNode);
            return true;
        }
        t -= FLOW;
        // Runs once: droplets at the final pour angle, then the item swap.
        if (!emptied) {
            emptied = true;
            Vector3f lip = tipped(lipX, LIP_Y, size, tilt + side * EMPTYING, yaw).add(middle);
            view.spawnParticles(DiegesisParticles.DROPLET, lip, new Vector3f(0f, -6f, 0f), 0.05f, 2, WATER);
            // Swap to the empty container, falling back to a bowl.
            Item container = full.m_41720_().m_41469_();
            showItem(container == null || container == Items.f_41852_ ? Items.f_42446_ : container);
        }
        if (t < BACK) {
            // Rises one unit while levelling back to no tilt.
            place(new Vector3f(middle).add(0f, smooth(t / BACK), 0f),
                    Mth.m_14179_(smooth(t / BACK), tilt + side * EMPTYING, 0f));
            return true;
        }
        t -= BACK;
        if (t < AWAY) {
            float u = smooth(t / AWAY);
            Vector3f lifted = new Vector3f(middle).add(0f, ARC * 0.5f, 0f);
            Vector3f gone = new Vector3f(from).add(0f, ARC * 1.5f, 0f);
            place(lifted.lerp(gone, u), 0f);
            // Shrinks to zero while flying to 1.5 arcs above the start.
            node.scaleTo(size / ITEM_DRAWN * (1f - u), 0f);
            return true;
        }
        // Every later call hides again and returns false.
        stop();
        return false;
    }

    void stop() {
        node.setVisible(false);
    }

    /// Moves the node and rotates it by the lean, the yaw and the given tilt.
    private void place(Vector3f at, float angle) {
        node.moveTo(at.x, at.y, at.z, 0f);
        node.rotateTo(LEAN, yaw, angle, 0f);
    }

    /// A horizontal offset away from `side`, turned by the yaw.
    private Vector3f outward(float amount) {
        return new Vector3f(-side * amount, 0f, 0f).rotateY(yaw * 0.017453292f);
    }

    /// A local point carried to where the tilt, the lean and the yaw put it.
    private static Vector3f tipped(float x, float y, float size, float tilt, float yaw) {
        // Rotation order matters: tilt about Z, then lean about X, then yaw about Y.
        Vector3f point = new Vector3f(x * size, y * size, 0f);
        point.rotateZ(tilt * 0.017453292f);
        point.rotateX(LEAN * 0.017453292f);
        point.rotateY(yaw * 0.017453292f);
        return point;
    }

    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private void showItem(Item item) {
        node.setShape(null, null);
        // The centre anchor makes tilts pivot round the item's middle.
        node.setVisual(Visual.ofItem(item).withAnchor(ITEM_MIDDLE));
        node.setTint(0xFFFFFFFF);
        node.scaleTo(size / ITEM_DRAWN, 0f);
        node.setVisible(true);
    }
}
