/*
 * Server-side station logic that keeps the station state in step with a legacy research table.
 * onOpen, tick and every custom action finish in publish, which reads the table through
 * LegacyResearchTable and stores a data tag with a hint string. Shared state carries over between
 * calls: hint holds the last action's message until replaced, and user names whose aspect pool is
 * read. The bridge is built lazily and rebuilt when the block entity changes. After a failure the
 * host is remembered, so it is logged once and then shown as unavailable.
 */
package github.com.gengyoubo.thaumgiesis.research;

import com.mojang.logging.LogUtils;
import com.pockyl.diegesis.api.station.StationContext;
import com.pockyl.diegesis.api.station.StationLogic;

import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Server logic of a research table station; the legacy table is only reached
 * once the station's block entity is a legacy one.
 */
final class ResearchTableLogic implements StationLogic {
    private LegacyResearchTable table;
    /**
     * Host whose bridge failed; tile() returns null for it from then on, so a broken table is not
     * rebuilt or logged again on every tick.
     */
    private LegacyBlockEntity failedTile;
    /**
     * Message from the last action; publish shows it ahead of any status derived from the table,
     * and an empty value lets the derived status through.
     */
    private String hint = "";
    /**
     * Name whose pool publish reads; it is updated on open and on each action, so the latest
     * acting player's pool is shown.
     */
    private String user = "";

    @Override
    public void onOpen(StationContext station, Player player) {
        hint = "";
        user = player.m_36316_().getName();
        publish(station);
    }

    @Override
    public void tick(StationContext station) {
        // Publishes only when m_46467_ is a multiple of 5, and publish itself skips unchanged
        // tags.
        if (station.level().m_46467_() % 5L == 0L) publish(station);
    }

    @Override
    public void onCustomAction(StationContext station, Player player, String action, CompoundTag data) {
        // Only server players can act; other players are ignored without republishing.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        user = player.m_36316_().getName();
        try {
            // A missing or failed table still republishes, so the state shows unavailable.
            var tile = tile(station);
            if (tile == null) {
                publish(station);
                return;
            }
            switch (action) {
                case ResearchTableStation.INSERT -> insert(serverPlayer, tile, data);
                case ResearchTableStation.TAKE -> {
                    // Any slot number other than NOTE goes to the tools slot; for example, slot 7
                    // takes from tools.
                    var slot = data.m_128451_("slot") == LegacyResearchTable.NOTE
                            ? LegacyResearchTable.NOTE : LegacyResearchTable.TOOLS;
                    var stack = tile.take(slot);
                    if (!stack.m_41619_()) {
                        ItemHandlerHelper.giveItemToPlayer(serverPlayer, stack);
                        hint = slot == LegacyResearchTable.NOTE ? "note_taken" : "tools_taken";
                    }
                }
                case ResearchTableStation.PLACE -> {
                    tile.place(serverPlayer, data.m_128451_("q"), data.m_128451_("r"), data.m_128461_("aspect"));
                    hint = "";
                    // The sound plays whether or not the placement was accepted.
                    station.level().m_5594_(null, station.pos(), SoundEvents.f_11713_, SoundSource.BLOCKS, 0.3F, 1.6F);
                }
                case ResearchTableStation.ERASE -> {
                    tile.place(serverPlayer, data.m_128451_("q"), data.m_128451_("r"), null);
                    hint = "";
                }
                case ResearchTableStation.COMBINE -> {
                    var gained = tile.combine(serverPlayer, data.m_128461_("first"), data.m_128461_("second"));
                    hint = gained == null ? "no_combination" : "combined";
                    if (gained != null) {
                        station.level().m_5594_(null, station.pos(), SoundEvents.f_11772_, SoundSource.BLOCKS, 0.4F, 1.4F);
                        station.effect(ResearchTableStation.GAINED, "desk", gained);
                    }
                }
            }
            publish(station);
        } catch (Exception failure) {
            fail(station, failure);
        }
    }

    /**
     * The hand flag picks the main-hand stack or the stack held through f_36095_, and the
     * remainder is written back to the same source. A copy is passed in, so the held stack changes
     * only through that write-back.
     */
    private void insert(ServerPlayer player, LegacyResearchTable tile, CompoundTag data) throws Exception {
        var useHand = data.m_128471_("hand");
        var held = useHand ? player.m_21205_() : player.f_36095_.m_142621_();
        if (held.m_41619_()) return;
        var slot = data.m_128451_("slot") == LegacyResearchTable.NOTE
                ? LegacyResearchTable.NOTE : LegacyResearchTable.TOOLS;
        var remaining = tile.insert(slot, held.m_41777_());
        // An equal count means insert refused the item, so nothing is written back and the hint
        // names the expected item.
        if (remaining.m_41613_() == held.m_41613_()) {
            hint = slot == LegacyResearchTable.NOTE ? "not_a_note" : "not_tools";
            return;
        }
        if (useHand) player.m_21008_(InteractionHand.MAIN_HAND, remaining);
        else player.f_36095_.m_142503_(remaining);
        hint = "";
        playInsertSound(player);
    }

    private static void playInsertSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11714_, SoundSource.PLAYERS, 0.5F, 1.0F);
    }

    @javax.annotation.Nullable
    private LegacyResearchTable tile(StationContext station) throws ReflectiveOperationException {
        // Null for a block entity that is not a legacy one, and for the host recorded by fail.
        if (!(station.blockEntity() instanceof LegacyBlockEntity host) || host == failedTile) return null;
        // Building a new bridge clears the hint, so a message about the previous table is not
        // shown for a new one.
        if (table == null || !table.isAt(host)) {
            table = new LegacyResearchTable(host);
            hint = "";
        }
        return table;
    }

    private void publish(StationContext station) {
        try {
            var tile = tile(station);
            var data = tile == null ? new CompoundTag() : tile.read(user);
            // Priority: an action hint first, then unavailable, need_tools, need_note, complete
            // and no_ink. With tools and an incomplete note but ink 0, the status is no_ink.
            var status = hint;
            if (tile == null) status = "unavailable";
            else if (status.isEmpty()) {
                status = !data.m_128471_("tools") ? "need_tools"
                        : !data.m_128471_("note") ? "need_note"
                        : data.m_128471_("complete") ? "complete"
                        : data.m_128457_("ink") <= 0F ? "no_ink" : "";
            }
            data.m_128359_("hint", status);
            // The state is set only when the new tag differs from the stored one.
            if (!data.equals(station.state().data())) station.state().setData(data);
        } catch (Exception failure) {
            fail(station, failure);
        }
    }

    /**
     * Logs only the first failure per host. Whatever the cause, the state is replaced by a tag
     * holding just the unavailable hint.
     */
    private void fail(StationContext station, Exception failure) {
        if (station.blockEntity() instanceof LegacyBlockEntity host && failedTile != host) {
            failedTile = host;
            LogUtils.getLogger()
                    .warn("Could not use the legacy research table at {}", station.pos(), failure);
        }
        var data = new CompoundTag();
        data.m_128359_("hint", "unavailable");
        station.state().setData(data);
    }
}
