// Stand-in for the modern Thaumcraft API entry (stubs/): the legacy runtime it reads, once the bridge is up.
package github.com.gengyoubo.tcmodern.api;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.Optional;

public final class TcModernApi {
    private TcModernApi() {}

    public static Optional<LegacyRuntime> runtime() {
        try {
            return Optional.of(ModernContentBridge.active().services());
        } catch (IllegalStateException notStarted) {
            return Optional.empty();
        }
    }
}
