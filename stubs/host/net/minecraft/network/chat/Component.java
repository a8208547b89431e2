// Stand-in for Minecraft 1.20.1's Component (stubs/, not the real interface): text resolved through Language.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public interface Component extends FormattedText {
    Style getStyle();

    MutableComponent m_130938_(UnaryOperator<Style> style);

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true, new Object[0]); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, true, args); }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false, new Object[0]); }
}
