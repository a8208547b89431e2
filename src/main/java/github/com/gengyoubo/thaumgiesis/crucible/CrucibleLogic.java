/*
 * Drives one crucible station: onOpen clears the hint and publishes, tick republishes
 * periodically, and onCustomAction turns a "dissolve" or "use_item" request into a fill, dissolve
 * or craft on a cached LegacyCrucible, then publishes again. Three fields are shared between
 * calls: the cached wrapper, the host whose last use threw, and the hint from the last action.
 * publish builds the station state from the tile's contents plus a hint and writes it only when it
 * differs from the current state. Any exception goes to fail, which logs a warning once per host
 * and marks the station unavailable.
 */
package github.com.gengyoubo.thaumgiesis.crucible;

import com.mojang.logging.LogUtils;
import com.pockyl.diegesis.api.station.StationContext;
import com.pockyl.diegesis.api.station.StationLogic;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Routes station actions to the legacy crucible and publishes its state.
 */
final class CrucibleLogic implements StationLogic {
    /**
     * Reused across calls until tile() sees a different host or isAt reports the wrapper stale,
     * then rebuilt.
     */
    private LegacyCrucible crucible;
    /**
     * Host whose use last threw; tile() returns null for it, so it stays "unavailable" and the
     * warning is not logged again.
     */
    private LegacyBlockEntity failedTile;
    /**
     * Result of the last action, such as "filled" or "no_recipe"; publish may override it with a
     * state-derived hint.
     */
    private String hint = "";

    @Override
    public void onOpen(StationContext station, Player player) {
        // Cleared so a reopened station does not show an earlier action's result.
        hint = "";
        publish(station);
    }

    @Override
    public void tick(StationContext station) {
        // Throttles the periodic refresh to level counter values that are multiples of 5.
        if (station.level().m_46467_() % 5L == 0L) {
            publish(station);
        }
    }

    @Override
    public void onCustomAction(StationContext station, Player player, String action, CompoundTag data) {
        boolean dissolve = CrucibleStation.DISSOLVE.equals(action);
        // Because && binds tighter than ||, this returns for any action other than the two known
        // ones, and for any player that is not a ServerPlayer.
        if (!dissolve && !CrucibleStation.USE_ITEM.equals(action) || !(player instanceof ServerPlayer serverPlayer)) return;
        boolean hand = data.m_128471_("hand");
        ItemStack cursor = serverPlayer.f_36095_.m_142621_();
        // Hand mode is refused while the cursor holds a stack, so only one source is ever in play.
        if (hand && !cursor.m_41619_()) return;
        // A copy is taken so consume can later check that the live slot still holds the same item
        // before taking one.
        ItemStack source = (hand ? serverPlayer.m_21205_() : cursor).m_41777_();
        if (source.m_41619_()) return;
        try {
            LegacyCrucible tile = tile(station);
            // Pouring only happens for "use_item" with the Items.f_42447_ item; "dissolve" never
            // pours.
            boolean pour = !dissolve && source.m_150930_(Items.f_42447_);
            // Dissolving and crafting need a boiling crucible; pouring does not. With no tile, the
            // state is just republished.
            if (tile == null || !pour && !tile.isBoiling()) {
                publish(station);
                return;
            }
            // Read before the action so the toss effect uses the liquid height from before
            // dissolving or crafting changes it.
            float surface = tile.surfaceHeight();
            if (pour) {
                if (tile.fill()) {
                    consume(serverPlayer, hand, source, new ItemStack(Items.f_42446_));
                    hint = "filled";
                    // Pouring uses a fixed height of 13 instead of the measured surface.
                    toss(station, source, data, true, 13F, SoundEvents.f_11778_);
                } else hint = "full";
            } else if (dissolve) {
                if (tile.dissolve(source)) {
                    consume(serverPlayer, hand, source, ItemStack.f_41583_);
                    hint = "dissolved";
                    toss(station, source, data, false, surface, SoundEvents.f_11773_);
                } else hint = "no_essentia";
            } else {
                // craft returns an empty stack both when no recipe matches and when its output
                // cannot be converted.
                ItemStack crafted = tile.craft(serverPlayer, source);
                if (crafted.m_41619_()) hint = "no_recipe";
                else {
                    consume(serverPlayer, hand, source, ItemStack.f_41583_);
                    ItemHandlerHelper.giveItemToPlayer(serverPlayer, crafted);
                    hint = "crafted";
                    toss(station, source, data, false, surface, SoundEvents.f_11772_);
                }
            }
            publish(station);
        } catch (Exception failure) {
            fail(station, failure);
        }
    }

    /**
     * Takes one item from the slot the action came from, but only if that slot still matches the
     * snapshot. If that leaves the slot empty, the remainder goes into the slot; otherwise the
     * remainder is handed to the player. Example: a stack of 3 drops to 2 and the remainder goes
     * to the inventory; with a stack of 1, the remainder replaces it.
     */
    private static void consume(ServerPlayer player, boolean hand, ItemStack original, ItemStack remainder) {
        ItemStack current = hand ? player.m_21205_() : player.f_36095_.m_142621_();
        if (ItemStack.m_150942_(current, original) && !current.m_41619_()) {
            ItemStack next = current.m_255036_(current.m_41613_() - 1);
            if (next.m_41619_()) { next = remainder; remainder = ItemStack.f_41583_; }
            if (hand) player.m_21008_(InteractionHand.MAIN_HAND, next);
            else player.f_36095_.m_142503_(next);
        }
        if (!remainder.m_41619_()) ItemHandlerHelper.giveItemToPlayer(player, remainder);
    }

    /**
     * Sends the TOSS effect with a one-item copy of the source, the pour flag, a bounded x/z
     * origin and the surface height. The sound plays only when not pouring.
     */
    private static void toss(StationContext station, ItemStack source, CompoundTag input,
                             boolean pour, float surface, SoundEvent sound) {
        CompoundTag data = new CompoundTag();
        data.m_128365_("item", source.m_255036_(1).m_41739_(new CompoundTag()));
        data.m_128379_("pour", pour);
        data.m_128350_("x", boundedOrigin(input, "x", 8F));
        data.m_128350_("z", boundedOrigin(input, "z", 4F));
        data.m_128350_("surface", surface);
        station.effect(CrucibleStation.TOSS, "broth", data);
        if (!pour) station.level().m_5594_(null, station.pos(), sound,
                SoundSource.BLOCKS, 0.6F, 1F);
    }

    private static float boundedOrigin(CompoundTag input, String key, float fallback) {
        float value = input.m_128441_(key) ? input.m_128457_(key) : fallback;
        // Missing keys and NaN or infinite values fall back to the default; anything else is
        // clamped to 1..15. Example: x=20 gives 15, and a missing z gives 4.
        return Float.isFinite(value) ? Mth.m_14036_(value, 1F, 15F) : fallback;
    }

    private LegacyCrucible tile(StationContext station) throws ReflectiveOperationException {
        // Returns null for any block entity that is not a LegacyBlockEntity, and for the host that
        // already failed.
        if (!(station.blockEntity() instanceof LegacyBlockEntity host) || host == failedTile) return null;
        if (crucible == null || !crucible.isAt(host)) {
            // Rebuilding also clears the hint, so a new tile does not inherit the old result.
            crucible = new LegacyCrucible(host); hint = "";
        }
        return crucible;
    }

    private void publish(StationContext station) {
        try {
            LegacyCrucible tile = tile(station);
            CompoundTag data = tile == null ? new CompoundTag() : tile.readContents();
            String currentHint = hint;
            // The hint is chosen in this order: "unavailable" with no tile, "dry" at water 0,
            // "heating" at heat 150 or below unless the stored hint is "full", otherwise the
            // stored hint. Example: heat 100, water 500 and hint "dissolved" publish "heating".
            if (tile == null) currentHint = "unavailable";
            else if (data.m_128451_("water") == 0) currentHint = "dry";
            else if (data.m_128451_("heat") <= 150 && !"full".equals(hint)) currentHint = "heating";
            data.m_128359_("hint", currentHint);
            // The state is written only on change, so the five-tick refresh does not rewrite an
            // identical state.
            if (!data.equals(station.state().data())) station.state().setData(data);
        } catch (Exception failure) { fail(station, failure); }
    }

    private void fail(StationContext station, Exception failure) {
        if (station.blockEntity() instanceof LegacyBlockEntity host && failedTile != host) {
            failedTile = host;
            LogUtils.getLogger().warn("Could not use the legacy crucible at {}", station.pos(), failure);
        }
        // The published state then carries only the hint, with no heat, water or essentia.
        CompoundTag data = new CompoundTag();
        data.m_128359_("hint", "unavailable");
        station.state().setData(data);
    }
}
