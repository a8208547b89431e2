// Stand-in for the legacy bridge's LegacyStack (stubs/): a legacy item stack as plain data.
package github.com.gengyoubo.mfcl.api;

public record LegacyStack(String key, int metadata, int count, String snbt) {}
