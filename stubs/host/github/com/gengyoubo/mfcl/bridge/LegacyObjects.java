// Stand-in for the legacy bridge's LegacyObjects (stubs/): reads legacy objects it cannot name.
package github.com.gengyoubo.mfcl.bridge;

public final class LegacyObjects {
    private LegacyObjects() {}

    /** The legacy Item of a legacy ItemStack. */
    public static Object item(Object legacyStack) throws ReflectiveOperationException {
        return legacyStack.getClass().getField("item").get(legacyStack);
    }
}
