// Stand-in for Minecraft 1.20.1's Style (stubs/, not the real class): only the colour.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public record Style(@Nullable Integer color) {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);

    /** withColor */
    public Style m_178520_(int rgb) { return new Style(rgb); }
}
