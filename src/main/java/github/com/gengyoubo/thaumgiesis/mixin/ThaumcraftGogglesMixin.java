/*
 * Cancels the legacy goggles render call at its start whenever the current screen is a station
 * screen and the focused station's type id is the crucible station id; otherwise rendering
 * proceeds unchanged.
 */
package github.com.gengyoubo.thaumgiesis.mixin;

import com.pockyl.diegesis.api.client.DiegesisClient;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.thaumgiesis.crucible.CrucibleStation;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the legacy goggles overlay while a crucible station screen is focused.
 */
@Mixin(targets = "github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftGoggles", remap = false)
abstract class ThaumcraftGogglesMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private static void thaumgiesis$skipCrucibleOverlay(
            LegacyServices services, RenderLevelStageEvent event, CallbackInfo callback) {
        // Both checks must pass: a station screen focused on any other station type, or a crucible
        // focused without a station screen open, leaves the overlay drawn.
        if (DiegesisClient.isStationScreen(Minecraft.getInstance().screen)
                && DiegesisClient.focusedStation()
                        .filter(view -> view.type().id().equals(CrucibleStation.ID))
                        .isPresent()) {
            callback.cancel();
        }
    }
}
