// Stand-in for the legacy bridge's Thaumcraft goggles overlay (stubs/): the mixin target; it counts frames, draws nothing.
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class ThaumcraftGoggles {
    /** Frames the overlay was drawn for. */
    public static int rendered;

    private ThaumcraftGoggles() {}

    public static void render(LegacyServices services, RenderLevelStageEvent event) {
        rendered++;
    }
}
