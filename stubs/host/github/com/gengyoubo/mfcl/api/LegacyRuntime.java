// Stand-in for the legacy bridge's LegacyRuntime (stubs/): the loaded legacy game, for API readers.
package github.com.gengyoubo.mfcl.api;

public interface LegacyRuntime {
    /** The bridge's own loader for legacy classes. */
    ClassLoader loader();

    /** A legacy ItemStack as plain data; null for none. */
    LegacyStack stack(Object legacyStack);
}
