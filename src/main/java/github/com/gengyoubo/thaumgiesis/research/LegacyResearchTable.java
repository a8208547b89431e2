/*
 * Drives a legacy research table tile entirely through reflection, with every class resolved by
 * the bridge's loader. The constructor binds all fields, methods, the knowledge object and the
 * packet constructor once, so a missing member fails construction instead of a later call. read
 * turns the tile and the player's aspect knowledge into a CompoundTag. place and combine act as a
 * fake legacy player inside a logic transaction. insert and take move items between modern stacks
 * and the tile's two slots. Instances belong to one host and one legacy tile object; isAt tells
 * the owner when it must build a new one.
 */
package github.com.gengyoubo.thaumgiesis.research;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Bridges the dynamic types to the legacy table without referencing them directly. */
final class LegacyResearchTable {
    /**
     * Index into the legacy contents array; ResearchTableLogic maps any requested slot other than
     * NOTE to this one.
     */
    static final int TOOLS = 0;
    static final int NOTE = 1;

    private final LegacyBlockEntity host;
    private final ModernContentBridge bridge;
    /**
     * Legacy tile captured at construction; the reflective handles are looked up on its class, so
     * they stay valid only while host.legacy() still returns this object.
     */
    private final Object tile;
    private final Field contents, bonus;
    private final Method placeAspect, gatherResults, setSlot, validFor, markDirty;
    private final Method aspectByTag, aspectTag, listAspects, listAmount, listRemove;
    private final Method noteData, combination, damage, maxDamage;
    private final Method discovered, poolFor, hasDiscovered, addPool, syncKnowledge;
    private final Method scheduleSave, sendTo, copyStack;
    private final Object network, knowledge;
    private final Constructor<?> poolPacket;

    /**
     * Throws ReflectiveOperationException as soon as any class, field, method or constructor is
     * missing, before any state is touched.
     */
    LegacyResearchTable(LegacyBlockEntity host) throws ReflectiveOperationException {
        this.host = host;
        bridge = ModernContentBridge.active();
        var loader = bridge.services().loader();
        tile = host.legacy();
        var entity = tile.getClass();
        var aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
        var list = loader.loadClass("thaumcraft.api.aspects.AspectList");
        var item = loader.loadClass("net.minecraft.item.ItemStack");
        var player = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        var manager = loader.loadClass("thaumcraft.common.lib.research.ResearchManager");

        contents = entity.getField("contents");
        bonus = entity.getField("bonusAspects");
        placeAspect = entity.getMethod("placeAspect", int.class, int.class, aspect, player);
        gatherResults = entity.getMethod("gatherResults");
        setSlot = entity.getMethod("func_70299_a", int.class, item);
        validFor = entity.getMethod("func_94041_b", int.class, item);
        markDirty = entity.getMethod("func_70296_d");

        aspectByTag = aspect.getMethod("getAspect", String.class);
        aspectTag = aspect.getMethod("getTag");
        listAspects = list.getMethod("getAspects");
        listAmount = list.getMethod("getAmount", aspect);
        listRemove = list.getMethod("remove", aspect, int.class);
        noteData = manager.getMethod("getData", item);
        combination = manager.getMethod("getCombinationResult", aspect, aspect);
        scheduleSave = manager.getMethod("scheduleSave", player);
        damage = item.getMethod("func_77960_j");
        maxDamage = item.getMethod("func_77958_k");
        copyStack = item.getMethod("func_77946_l");

        // The knowledge store is reached through the static proxy once and reused for every
        // player, keyed by player name in each call.
        var proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
        knowledge = proxy.getClass().getField("playerKnowledge").get(proxy);
        var knowledgeClass = knowledge.getClass();
        discovered = knowledgeClass.getMethod("getAspectsDiscovered", String.class);
        poolFor = knowledgeClass.getMethod("getAspectPoolFor", String.class, aspect);
        hasDiscovered = knowledgeClass.getMethod("hasDiscoveredAspect", String.class, aspect);
        addPool = knowledgeClass.getMethod("addAspectPool", String.class, aspect, short.class);
        syncKnowledge = loader.loadClass("thaumcraft.common.lib.research.ScanManager").getMethod(
                "checkAndSyncAspectKnowledge", player, aspect, int.class);
        network = loader.loadClass("thaumcraft.common.lib.network.PacketHandler").getField("INSTANCE").get(null);
        var message = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage");
        sendTo = network.getClass().getMethod("sendTo", message, loader.loadClass("net.minecraft.entity.player.EntityPlayerMP"));
        poolPacket = loader.loadClass("thaumcraft.common.lib.network.playerdata.PacketAspectPool")
                .getConstructor(String.class, Short.class, Short.class);
    }

    /**
     * Identity checks only: the same host, not m_58901_, and still holding the same legacy object.
     * Any other result makes the owner rebuild this bridge.
     */
    boolean isAt(LegacyBlockEntity other) {
        return host == other && !host.m_58901_() && host.legacy() == tile;
    }

    /**
     * Runs wholly inside items().inLegacy and writes the keys tools, ink, note, complete, key,
     * color, hexes, pool and bonus that ResearchTableLogic.publish reads.
     */
    CompoundTag read(String playerName) throws Exception {
        return bridge.services().items().inLegacy(() -> {
            var data = new CompoundTag();
            var tools = slot(TOOLS);
            data.m_128379_("tools", tools != null);
            if (tools != null) {
                // Ink is the unused fraction of the tools' durability. With maxDamage 100 and
                // damage 25 it is 1 - 25/100 = 0.75. Math.max keeps the divisor at least 1, so a
                // maxDamage of 0 gives 1 - damage instead of dividing by zero.
                var durability = Math.max(1, (int) maxDamage.invoke(tools));
                data.m_128350_("ink", 1F - (int) damage.invoke(tools) / (float) durability);
            }
            var note = slot(NOTE);
            data.m_128379_("note", note != null);
            if (note != null) {
                // A note with damage 64 or more counts as complete even without research data;
                // readNote can only turn this flag on, never off.
                data.m_128379_("complete", (int) damage.invoke(note) >= 64);
                var research = noteData.invoke(null, note);
                if (research != null) readNote(research, data);
            }
            data.m_128365_("pool", aspects(discovered.invoke(knowledge, playerName)));
            data.m_128365_("bonus", aspects(bonus.get(tile)));
            return data;
        });
    }

    /**
     * Copies the note's key, color and completion, then one entry per hex holding its q and r
     * coordinates. When hexEntries has a matching key, the entry also gets type t and, if an
     * aspect is attached, its tag a.
     */
    private void readNote(Object research, CompoundTag data) throws Exception {
        var type = research.getClass();
        data.m_128359_("key", String.valueOf(type.getField("key").get(research)));
        data.m_128405_("color", type.getField("color").getInt(research));
        data.m_128379_("complete", data.m_128471_("complete") || type.getField("complete").getBoolean(research));
        var hexes = (Map<?, ?>) type.getField("hexes").get(research);
        var entries = (Map<?, ?>) type.getField("hexEntries").get(research);
        var result = new ListTag();
        for (var entry : hexes.entrySet()) {
            var hex = entry.getValue();
            var hexTag = new CompoundTag();
            hexTag.m_128405_("q", hex.getClass().getField("q").getInt(hex));
            hexTag.m_128405_("r", hex.getClass().getField("r").getInt(hex));
            var hexEntry = entries.get(entry.getKey());
            if (hexEntry != null) {
                hexTag.m_128405_("t", hexEntry.getClass().getField("type").getInt(hexEntry));
                var attached = hexEntry.getClass().getField("aspect").get(hexEntry);
                if (attached != null) hexTag.m_128359_("a", (String) aspectTag.invoke(attached));
            }
            result.add(hexTag);
        }
        data.m_128365_("hexes", result);
    }

    /**
     * A null list yields an empty tag. Otherwise each non-null aspect becomes tag → amount, so two
     * entries with the same tag keep only the last amount.
     */
    private CompoundTag aspects(Object list) throws Exception {
        var result = new CompoundTag();
        if (list == null) return result;
        var array = listAspects.invoke(list);
        for (var index = 0; index < Array.getLength(array); index++) {
            var attached = Array.get(array, index);
            if (attached != null) result.m_128405_((String) aspectTag.invoke(attached), (int) listAmount.invoke(list, attached));
        }
        return result;
    }

    /**
     * A null tag erases the hex by passing a null aspect. A tag that names no aspect returns
     * false, so placeAspect is never called and the host is not marked dirty.
     */
    void place(ServerPlayer player, int q, int r, String tag) throws Exception {
        act(player, fake -> {
            var attached = tag == null ? null : aspectByTag.invoke(null, tag);
            if (tag != null && attached == null) return false;
            placeAspect.invoke(tile, q, r, attached, fake);
            return true;
        });
    }

    /**
     * Returns null whenever the combination is refused, because event[0] is only filled on
     * success. The caller reads that null as no_combination.
     */
    CompoundTag combine(ServerPlayer player, String first, String second) throws Exception {
        var playerName = player.m_36316_().getName();
        CompoundTag[] event = new CompoundTag[1];
        act(player, fake -> {
            var a = aspectByTag.invoke(null, first);
            var b = aspectByTag.invoke(null, second);
            // Identical aspects are refused, as are unknown tags.
            if (a == null || b == null || a == b) return false;
            var result = combination.invoke(null, a, b);
            // Both inputs must be in stock before either is spent, so a refused combination never
            // consumes half of the pair.
            if (result == null || !available(playerName, a) || !available(playerName, b)) return false;
            take(fake, playerName, a);
            take(fake, playerName, b);
            // Discovery is sampled before syncKnowledge adds the result, so new is true only when
            // this combination gives the player the aspect for the first time.
            var firstDiscovery = !(boolean) hasDiscovered.invoke(knowledge, playerName, result);
            syncKnowledge.invoke(null, fake, result, 1);
            scheduleSave.invoke(null, fake);
            event[0] = new CompoundTag();
            event[0].m_128359_("aspect", (String) aspectTag.invoke(result));
            event[0].m_128405_("amount", 1);
            event[0].m_128379_("new", firstDiscovery);
            return true;
        });
        return event[0];
    }

    /**
     * An aspect counts as in stock when the player's pool or the table's bonusAspects holds more
     * than zero.
     */
    private boolean available(String playerName, Object aspect) throws Exception {
        return (short) poolFor.invoke(knowledge, playerName, aspect) > 0
                || (int) listAmount.invoke(bonus.get(tile), aspect) > 0;
    }

    /**
     * The player's pool is spent before the table's bonus. After decrementing by one, the new pool
     * count is read back and sent to the fake player in a PacketAspectPool. The bonus branch
     * instead removes one from the tile's list and marks the tile dirty.
     */
    private void take(Object fake, String playerName, Object aspect) throws Exception {
        if ((short) poolFor.invoke(knowledge, playerName, aspect) > 0) {
            addPool.invoke(knowledge, playerName, aspect, (short) -1);
            var pool = (short) poolFor.invoke(knowledge, playerName, aspect);
            sendTo.invoke(network, poolPacket.newInstance(aspectTag.invoke(aspect), (short) 0, pool), fake);
        } else {
            listRemove.invoke(bonus.get(tile), aspect, 1);
            markDirty.invoke(tile);
        }
    }

    /**
     * Every refusal returns the very stack passed in: occupied slot, no legacy counterpart, or not
     * valid for the slot. ResearchTableLogic.insert detects refusal only by an unchanged count. A
     * success stores one item and recomputes results with gatherResults.
     */
    ItemStack insert(int slot, ItemStack stack) throws Exception {
        return change(() -> {
            if (slot(slot) != null) return stack;
            var item = originalItem(stack.m_255036_(1));
            if (item == null || !(boolean) validFor.invoke(tile, slot, item)) return stack;
            setSlot.invoke(tile, slot, item);
            gatherResults.invoke(tile);
            return stack.m_255036_(stack.m_41613_() - 1);
        });
    }

    /**
     * The returned modern stack is built through copyStack and snapshot before the slot is
     * cleared. An empty slot returns ItemStack.f_41583_, which the caller treats as nothing taken.
     */
    ItemStack take(int slot) throws Exception {
        return change(() -> {
            var item = slot(slot);
            if (item == null) return ItemStack.f_41583_;
            var result = bridge.gameplayStack(bridge.services().items().snapshot(copyStack.invoke(item)));
            setSlot.invoke(tile, slot, null);
            gatherResults.invoke(tile);
            return result;
        });
    }

    /**
     * Reads the contents array afresh on each call; an index outside it throws from Array.get.
     */
    private Object slot(int index) throws Exception { return Array.get(contents.get(tile), index); }

    /**
     * Null when the bridge has no legacy stack for the modern one; insert then refuses the item.
     */
    private Object originalItem(ItemStack stack) throws Exception {
        var legacy = bridge.containerStack(stack);
        return legacy == null ? null : bridge.services().items().materialize(legacy);
    }

    private boolean act(ServerPlayer player, Act action) throws Exception {
        return bridge.logicTransaction(host.m_58904_(), host.m_58899_(), () -> bridge.withApiPlayer(player, fake -> {
            try {
                var changed = action.run(fake);
                if (changed) host.markLegacyDirty();
                return changed;
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot work the research table", failure);
            }
        }), true);
    }

    /**
     * Unlike act, this always marks both the tile and the host dirty, including when the action
     * returned without changing a slot.
     */
    private ItemStack change(Callable<ItemStack> action) throws Exception {
        return bridge.logicTransaction(host.m_58904_(), host.m_58899_(),
                () -> bridge.services().items().inLegacy(() -> {
                    var result = action.call();
                    markDirty.invoke(tile);
                    host.markLegacyDirty();
                    return result;
                }), true);
    }

    @FunctionalInterface
    private interface Act { boolean run(Object fake) throws Exception; }
}
