// Stand-in for Diegesis's StationLogic (stubs/, not the real class): server-side behaviour of one station.
package com.pockyl.diegesis.api.station;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public interface StationLogic {
    void onOpen(StationContext station, Player player);

    void tick(StationContext station);

    void onCustomAction(StationContext station, Player player, String action, CompoundTag data);

    default void onClose(StationContext station, Player player) { }
}
