/*
 * Client-side behavior for the crucible station: it turns clicks on the mouth into dissolve or
 * use-item actions sent to the server, animates items the server reports as tossed or poured into
 * the broth, and drives the HUD and caption. One CrucibleHud is built at client setup and shared
 * by every behavior the factory creates, while each behavior keeps its own toss list and pour.
 * onEffect queues animations, frame advances and retires them, and paint draws the tosses on the
 * broth node. While any animation runs, the carried item is hidden, and frame shows it again once
 * tosses and pour are both finished.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.DiegesisParticles;
import com.pockyl.diegesis.api.client.NodeView;
import com.pockyl.diegesis.api.client.StationBehavior;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.event.SceneEvent;
import com.pockyl.diegesis.api.state.StationState;

import github.com.gengyoubo.thaumgiesis.Thaumgiesis;
import github.com.gengyoubo.thaumgiesis.crucible.CrucibleStation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = Thaumgiesis.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CrucibleClient implements StationBehavior {
    private static final String LANG = "thaumgiesis.crucible.";
    private static final String MOUTH = "mouth";
    private static final String BOOK = "recipe_book";
    private static final String HAND = "hand";
    private static final float RIM = 16F;
    private static final float POUR_SIZE = 5F;

    private final CrucibleHud hud;
    /**
     * Active toss animations, capped at 12 by onEffect; frame removes each one once its time
     * reaches duration().
     */
    private final List<Toss> tosses = new ArrayList<>();
    /**
     * True only while this behavior has hidden the carried item, so frame and onClose know to
     * restore it.
     */
    private boolean hidingCursor;
    @Nullable
    private PourMotion pour;

    private CrucibleClient(CrucibleHud hud) {
        this.hud = hud;
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Run through enqueueWork after setup; the single hud is registered on the Forge bus once
        // and captured by every behavior the factory builds for a crucible view.
        event.enqueueWork(() -> {
            CrucibleHud hud = new CrucibleHud();
            hud.register(MinecraftForge.EVENT_BUS);
            DiegesisClient.registerBehavior(CrucibleStation.ID, view -> new CrucibleClient(hud));
        });
    }

    @Override
    public void onOpen(StationView view) {
        hud.open(view);
        update(view);
    }

    @Override
    public void onClose(StationView view) {
        hud.close(view);
        // Stopping the pour keeps its motion from outliving the view; the carried item is unhidden
        // whether or not this behavior hid it.
        if (pour != null) {
            pour.stop();
            pour = null;
        }
        view.setCarriedHidden(false);
        hidingCursor = false;
    }

    @Override
    public void onSceneReady(StationView view) {
        // The broth node's painter calls paint, so tosses are drawn in that node's space; without
        // a broth node no tosses are drawn.
        view.node("broth").ifPresent(surface -> surface.setPainter((pose, buffers, light) -> paint(view, pose, buffers, light)));
        hud.sceneReady(view);
        update(view);
    }

    @Override
    public boolean onItemClick(StationView view, String node, ItemStack carried, int button, boolean hasDrifted) {
        if (BOOK.equals(node) && button == 0) {
            hud.toggleBook(view);
            return true;
        }
        if (CrucibleRecipeBook.NODE.equals(node)) {
            if (button == 0) hud.clickBook();
            return true;
        }
        if (MOUTH.equals(node) && (button == 0 || button == 1)) {
            click(view, button, false);
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(StationView view, SceneEvent event) {
        if (event instanceof SceneEvent.Click click && BOOK.equals(click.node()) && click.button() == 0) {
            hud.toggleBook(view);
        } else if (event instanceof SceneEvent.Click click && CrucibleRecipeBook.NODE.equals(click.node())) {
            if (click.button() == 0) hud.clickBook();
        } else if (event instanceof SceneEvent.Click click && MOUTH.equals(click.node()) && (click.button() == 0 || click.button() == 1)) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null || player.m_21205_().m_41619_()) return;
            click(view, click.button(), true);
        }
    }

    /**
     * Packs the HAND flag plus x and z from cursorOn(18F) when it yields a point; button 0 sends
     * DISSOLVE and any other button (only 1 reaches here) sends USE_ITEM.
     */
    private static void click(StationView view, int button, boolean fromHand) {
        CompoundTag packet = new CompoundTag();
        packet.m_128379_(HAND, fromHand);
        view.cursorOn(18F).ifPresent(at -> {
            packet.m_128350_("x", at.x());
            packet.m_128350_("z", at.z());
        });
        view.sendAction(button == 0 ? CrucibleStation.DISSOLVE : CrucibleStation.USE_ITEM, packet);
    }

    @Override
    public void onEffect(StationView view, ResourceLocation effect, String node, CompoundTag data) {
        // Only TOSS effects on the broth node are handled, and a thirteenth concurrent toss is
        // dropped, not queued.
        if (!CrucibleStation.TOSS.equals(effect) || !"broth".equals(node) || tosses.size() >= 12) return;
        ItemStack item = ItemStack.m_41712_(data.m_128469_("item"));
        float x = data.m_128457_("x");
        float z = data.m_128457_("z");
        float fluid = data.m_128457_("surface");
        // Effects whose item passes the m_41619_ test, or whose x, z or surface is NaN or
        // infinite, are ignored before any bounding.
        if (item.m_41619_() || !Float.isFinite(x) || !Float.isFinite(z) || !Float.isFinite(fluid)) return;
        // m_14036_ is given bounds 1 to 15 for x and z and 4 to 16 for the surface height.
        x = Mth.m_14036_(x, 1F, 15F);
        z = Mth.m_14036_(z, 1F, 15F);
        fluid = Mth.m_14036_(fluid, 4F, 16F);
        // The pour flag selects a PourMotion instead of a toss; if startPour fails because the
        // hand node is absent, nothing animates and the carried item stays visible.
        if (data.m_128471_("pour")) {
            if (!startPour(view, item, x, z, fluid)) return;
        } else {
            tosses.add(new Toss(item, x, z, fluid));
        }
        // Hiding happens only in the focused view; hidingCursor records it so frame can undo it.
        if (view.isFocused()) {
            view.setCarriedHidden(true);
            hidingCursor = true;
        }
    }

    private boolean startPour(StationView view, ItemStack bucket, float x, float z, float fluid) {
        NodeView hand = view.node(HAND).orElse(null);
        if (hand == null) return false;
        if (pour != null) pour.stop();
        // The bucket starts at height 22, 6 units toward lower z than the toss point, and ends at
        // the broth center at surface height; e.g. x=10, z=12, fluid=9 gives a start of (10, 22,
        // 6) and an end of (8, 9, 8).
        pour = new PourMotion(hand, "crucible_pour", bucket,
            new Vector3f(x, 22F, z - 6F),
            new Vector3f(8F, fluid, 8F), null, POUR_SIZE, -1F, 0F).lipAtLeast(17.5F);
        return true;
    }

    @Override
    public boolean onScroll(StationView view, String node, double delta) {
        if (CrucibleRecipeBook.NODE.equals(node)) {
            hud.scrollBook(delta);
            return true;
        }
        return false;
    }

    @Override
    public void frame(StationView view, float dt) {
        hud.frame(view, dt);
        // Each toss splashes once, spawning 8 bubble particles at the broth center on its surface,
        // and is removed in the same frame its time reaches duration().
        for (Iterator<Toss> iterator = tosses.iterator(); iterator.hasNext(); ) {
            Toss toss = iterator.next();
            toss.time += dt;
            if (!toss.splashed && toss.time >= toss.duration()) {
                toss.splashed = true;
                view.spawnParticles(DiegesisParticles.BUBBLE, new Vector3f(8F, toss.surface, 8F),
                    new Vector3f(0F, 3F, 0F), 5F, 8, 0xCFA6E6);
            }
            if (toss.time >= toss.duration()) iterator.remove();
        }
        // A false return from PourMotion.frame ends the pour.
        if (pour != null && !pour.frame(view, dt)) pour = null;
        // The carried item is shown again only when no toss or pour remains.
        if (hidingCursor && tosses.isEmpty() && pour == null) {
            view.setCarriedHidden(false);
            hidingCursor = false;
        }
    }

    @Override
    public void onStateChanged(StationView view, StationState.Changes changes) {
        if (view.isFocused()) update(view);
    }

    private void update(StationView view) {
        // An empty hint falls back to the "guide" key, giving thaumgiesis.crucible.guide.
        String hint = view.state().data().m_128461_("hint");
        view.showCaption(Component.m_237115_(LANG + (hint.isEmpty() ? "guide" : hint)), 0F);
    }

    private void paint(StationView view, PoseStack pose, MultiBufferSource buffers, int light) {
        ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
        for (Toss toss : tosses) {
            // progress runs from 0 to 1 over the toss; fall is its square, e.g. 0.25 at half time,
            // and it drives m_14179_ between height 19 and the surface.
            float progress = Mth.m_14036_(toss.time / toss.duration(), 0F, 1F);
            float fall = progress * progress;
            float y = Mth.m_14179_(fall, 19F, toss.surface);
            // The push here and the pop after rendering keep each toss's transform from leaking
            // into the next.
            pose.m_85836_();
            // The horizontal offset starts at (x - 8, z - 10) and reaches zero at progress 1, so
            // every toss ends at the node origin.
            pose.m_252880_(Mth.m_14179_(progress, toss.x - 8F, 0F),
                y,
                Mth.m_14179_(progress, toss.z - 10F, 0F));
            // Over the toss the item turns 160 degrees about one axis and 180 about another, and
            // it is drawn at 3.2 times scale.
            pose.m_252781_(Axis.f_252403_.m_252977_(160F * progress));
            pose.m_252781_(Axis.f_252436_.m_252977_(180F * progress));
            pose.m_85841_(3.2F, 3.2F, 3.2F);
            renderer.m_269128_(toss.item, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                pose, buffers, view.level(), 0);
            pose.m_85849_();
        }
    }

    /**
     * Per-toss animation record; only frame advances time and sets splashed.
     */
    private static final class Toss {
        final ItemStack item;
        final float x;
        final float z;
        final float surface;
        float time;
        boolean splashed;

        Toss(ItemStack item, float x, float z, float surface) {
            this.item = item;
            this.x = x;
            this.z = z;
            this.surface = surface;
        }

        float duration() {
            return 0.36F;
        }
    }
}
