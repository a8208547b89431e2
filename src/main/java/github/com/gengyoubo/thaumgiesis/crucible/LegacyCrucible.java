/*
 * Wraps one legacy crucible tile through reflection. The constructor resolves every field and
 * method up front through the bridge's class loader, so a missing member fails right away and
 * CrucibleLogic marks the host failed. isBoiling, surfaceHeight and readContents only read the
 * tile. fill, dissolve and craft each run inside bridge.logicTransaction and call markLegacyDirty
 * only when something changed. isAt lets the caller decide when a cached wrapper must be rebuilt.
 */
package github.com.gengyoubo.thaumgiesis.crucible;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Reflection boundary for one loaded legacy crucible tile.
 */
final class LegacyCrucible {
    private final LegacyBlockEntity host;
    private final ModernContentBridge bridge;
    private final ClassLoader loader;
    private final Object tile;
    private final Field heat;
    private final Field aspects;
    private final Field counter;
    private final Object tank;
    private final Method amount;
    private final Method surfaceHeight;
    private final Method addAspects;
    private final Method copyAspects;
    private final Method listAspects;
    private final Method aspectAmount;
    private final Method aspectTag;
    private final Method copyStack;
    private final Method objectTags;
    private final Method bonusTags;
    private final Method findRecipe;
    private final Method recipeOutput;
    private final Method removeMatching;

    LegacyCrucible(LegacyBlockEntity host) throws ReflectiveOperationException {
        this.host = host;
        bridge = ModernContentBridge.active();
        loader = bridge.services().loader();
        tile = host.legacy();
        Class<?> type = tile.getClass();
        heat = type.getField("heat");
        aspects = type.getField("aspects");
        // counter is looked up with getDeclaredField and made accessible, so it must be declared
        // on the tile's own class rather than a superclass.
        counter = type.getDeclaredField("counter");
        counter.setAccessible(true);
        // The tank object is captured once; isAt checks that the wrapped tile object is unchanged
        // before the wrapper is reused.
        tank = type.getField("tank").get(tile);
        amount = tank.getClass().getMethod("getFluidAmount");
        surfaceHeight = type.getMethod("getFluidHeight");

        Class<?> aspectListType = aspects.getType();
        Class<?> aspectType = loader.loadClass("thaumcraft.api.aspects.Aspect");
        Class<?> itemType = loader.loadClass("net.minecraft.item.ItemStack");
        Class<?> manager = loader.loadClass("thaumcraft.common.lib.crafting.ThaumcraftCraftingManager");
        Class<?> recipeType = loader.loadClass("thaumcraft.api.crafting.CrucibleRecipe");
        addAspects = aspectListType.getMethod("add", aspectListType);
        copyAspects = aspectListType.getMethod("copy");
        listAspects = aspectListType.getMethod("getAspects");
        aspectAmount = aspectListType.getMethod("getAmount", aspectType);
        aspectTag = aspectType.getMethod("getTag");
        copyStack = itemType.getMethod("func_77946_l");
        objectTags = manager.getMethod("getObjectTags", itemType);
        bonusTags = manager.getMethod("getBonusTags", itemType, aspectListType);
        findRecipe = manager.getMethod("findMatchingCrucibleRecipe", String.class, aspectListType, itemType);
        recipeOutput = recipeType.getMethod("getRecipeOutput");
        removeMatching = recipeType.getMethod("removeMatching", aspectListType);
    }

    boolean isAt(LegacyBlockEntity other) {
        // Valid only for the same host, while host.m_58901_() is false, and while the host still
        // holds the same legacy object.
        return host == other && !host.m_58901_() && host.legacy() == tile;
    }

    boolean isBoiling() throws ReflectiveOperationException {
        // Needs heat strictly above 150 and a positive tank amount. Example: heat 151 with 1 unit
        // counts as boiling; heat 150 does not.
        return heat.getShort(tile) > 150 && ((Integer) amount.invoke(tank)) > 0;
    }

    float surfaceHeight() throws ReflectiveOperationException {
        // Scales the tile's fluid height by 16. Example: 0.5 gives 8.
        return ((Number) surfaceHeight.invoke(tile)).floatValue() * 16F;
    }

    /**
     * Builds {heat, water, essentia:{tag: amount}}, the keys publish reads. Null aspect entries
     * are skipped, and a repeated tag keeps the last amount written.
     */
    CompoundTag readContents() throws ReflectiveOperationException {
        CompoundTag contents = new CompoundTag();
        contents.m_128405_("heat", heat.getShort(tile));
        contents.m_128405_("water", (Integer) amount.invoke(tank));
        CompoundTag dissolved = new CompoundTag();
        Object list = aspects.get(tile);
        Object entries = listAspects.invoke(list);
        for (int i = 0; i < Array.getLength(entries); i++) {
            Object entry = Array.get(entries, i);
            if (entry != null) {
                dissolved.m_128405_((String) aspectTag.invoke(entry), (Integer) aspectAmount.invoke(list, entry));
            }
        }
        contents.m_128365_("essentia", dissolved);
        return contents;
    }

    /**
     * Offers 1000 units of the legacy water fluid with filling enabled. It returns true if any
     * amount was accepted, so a partial fill also counts as filled. The classes are loaded through
     * the legacy loader at call time.
     */
    boolean fill() throws Exception {
        return change(() -> {
            Class<?> fluid = loader.loadClass("net.minecraftforge.fluids.Fluid");
            Class<?> stack = loader.loadClass("net.minecraftforge.fluids.FluidStack");
            Object water = loader.loadClass("net.minecraftforge.fluids.FluidRegistry")
                    .getField("WATER").get(null);
            Object bucket = stack.getConstructor(fluid, int.class).newInstance(water, 1000);
            return ((Integer) tank.getClass().getMethod("fill", stack, boolean.class)
                    .invoke(tank, bucket, true)) > 0;
        });
    }

    boolean dissolve(ItemStack ingredient) throws Exception {
        return change(() -> {
            // Boiling is checked again inside the transaction, since the caller's check ran before
            // it.
            if (!isBoiling()) return false;
            Object input = originalItem(ingredient);
            if (input == null) return false;
            // Bonus tags are computed from the item's object tags; a null or empty result means
            // nothing dissolves, and the caller reports "no_essentia".
            Object tags = bonusTags.invoke(null, input, objectTags.invoke(null, input));
            if (tags == null || ((Integer) tags.getClass().getMethod("size").invoke(tags)) == 0) return false;
            // The aspect list is copied and replaced rather than changed in place, so it is only
            // swapped after the add succeeds.
            Object updated = copyAspects.invoke(aspects.get(tile));
            addAspects.invoke(updated, tags);
            aspects.set(tile, updated);
            // After a successful dissolve, counter is set to -150.
            counter.setLong(tile, -150L);
            return true;
        });
    }

    /**
     * Runs under a transaction with the API player as actor. It finds the recipe and converts its
     * output first, and returns an empty stack without touching the tile if either step fails.
     * Only then does it remove the aspects, fire the crafting event, drain 50 units, store the
     * remaining aspects, set counter to -250 and mark the tile dirty. Any exception is rethrown as
     * IllegalStateException.
     */
    ItemStack craft(ServerPlayer player, ItemStack catalyst) throws Exception {
        return bridge.logicTransaction(host.m_58904_(), host.m_58899_(), () -> bridge.withApiPlayer(
                player,
                actor -> {
                    try {
                        Object recipe = matchingRecipe(player, catalyst);
                        if (recipe == null) {
                            return ItemStack.f_41583_;
                        }
                        Object output = recipeOutput.invoke(recipe);
                        ItemStack result = hostItem(output);
                        if (result.m_41619_()) {
                            return ItemStack.f_41583_;
                        }
                        // The remaining aspects are computed from the current list, but stored
                        // only after the event and the drain.
                        Object remaining = removeMatching.invoke(recipe, aspects.get(tile));
                        fireCrafted(actor, copyStack.invoke(output), catalyst);
                        tank.getClass().getMethod("drain", int.class, boolean.class).invoke(tank, 50, true);
                        aspects.set(tile, remaining);
                        counter.setLong(tile, -250L);
                        host.markLegacyDirty();
                        return result;
                    } catch (Exception failure) {
                        throw new IllegalStateException("Cannot complete the crucible recipe", failure);
                    }
                }), true);
    }

    private Object matchingRecipe(ServerPlayer player, ItemStack catalyst) throws Exception {
        if (catalyst.m_41619_() || !isBoiling()) return null;
        Object input = originalItem(catalyst);
        // The recipe lookup is keyed by the name taken from player.m_36316_(), the current aspects
        // and the legacy form of the catalyst.
        return input == null ? null
                : findRecipe.invoke(null, player.m_36316_().getName(), aspects.get(tile), input);
    }

    private Object originalItem(ItemStack stack) throws Exception {
        // Converts a one-item copy; null means the stack has no legacy counterpart, and callers
        // treat that as no match.
        LegacyClientData.Stack legacy = bridge.containerStack(stack.m_255036_(1));
        return legacy == null ? null : bridge.services().items().materialize(legacy);
    }

    private ItemStack hostItem(Object stack) throws Exception {
        return bridge.gameplayStack(bridge.services().items().snapshot(stack));
    }

    /**
     * Wraps the catalyst's legacy form in a one-slot InventoryFake and fires the FML player
     * crafting event with the actor and a copy of the output.
     */
    private void fireCrafted(Object actor, Object output, ItemStack catalyst) throws Exception {
        Class<?> item = loader.loadClass("net.minecraft.item.ItemStack");
        Object items = Array.newInstance(item, 1);
        Array.set(items, 0, originalItem(catalyst));
        Object input = loader.loadClass("thaumcraft.common.container.InventoryFake")
                .getConstructor(items.getClass()).newInstance(items);
        Class<?> handler = loader.loadClass("cpw.mods.fml.common.FMLCommonHandler");
        handler.getMethod("firePlayerCraftingEvent",
                        loader.loadClass("net.minecraft.entity.player.EntityPlayer"),
                        item,
                        loader.loadClass("net.minecraft.inventory.IInventory"))
                .invoke(handler.getMethod("instance").invoke(null), actor, output, input);
    }

    /**
     * Runs the action inside a logic transaction and the items service's legacy scope, marking the
     * tile dirty only when the action returns true.
     */
    private boolean change(Callable<Boolean> action) throws Exception {
        return bridge.logicTransaction(host.m_58904_(), host.m_58899_(), () ->
                bridge.services().items().inLegacy(() -> {
                    boolean changed = action.call();
                    if (changed) host.markLegacyDirty();
                    return changed;
                }), true);
    }
}
