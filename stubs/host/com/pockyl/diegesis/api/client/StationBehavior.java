// Stand-in for Diegesis's StationBehavior (stubs/, not the real class): client-side behaviour of a station view.
package com.pockyl.diegesis.api.client;

import com.pockyl.diegesis.api.event.SceneEvent;
import com.pockyl.diegesis.api.state.StationState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface StationBehavior {
    default void onOpen(StationView view) { }

    default void onClose(StationView view) { }

    default void onSceneReady(StationView view) { }

    /** True when handled; otherwise the click becomes a SceneEvent.Click. */
    default boolean onItemClick(StationView view, String node, ItemStack carried, int button, boolean drifted) { return false; }

    default void onEvent(StationView view, SceneEvent event) { }

    default void onEffect(StationView view, ResourceLocation effect, String node, CompoundTag data) { }

    default boolean onScroll(StationView view, String node, double delta) { return false; }

    default void frame(StationView view, float seconds) { }

    default void onStateChanged(StationView view, StationState.Changes changes) { }
}
