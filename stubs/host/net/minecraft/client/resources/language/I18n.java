// Stand-in for Minecraft 1.20.1's I18n (stubs/, not the real class).
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {}

    /** get: the formatted line. */
    public static String m_118938_(String key, Object... args) { return Component.m_237110_(key, args).getString(); }

    /** exists */
    public static boolean m_118936_(String key) { return Language.m_128107_().m_6722_(key); }
}
