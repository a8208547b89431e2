// Stand-in for the legacy bridge's LegacyClientData (stubs/): stack data as the bridge passes it between sides.
package github.com.gengyoubo.mfcl.bridge;

public final class LegacyClientData {
    private LegacyClientData() {}

    /** A legacy stack: legacy item name, metadata, count, display name (blank when unknown) and SNBT tag (blank for none). */
    public record Stack(String key, int meta, int count, String name, String snbt) {}
}
