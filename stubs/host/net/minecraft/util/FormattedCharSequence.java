// Stand-in for Minecraft 1.20.1's FormattedCharSequence (stubs/, not the real type): plain text the host can read back.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
