// Stand-in for Minecraft 1.20.1's MutableComponent (stubs/, not the real class).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

/**
 * Arguments are filled in with String.format, which takes more specifiers than the game's %s and
 * %1$s handling. A bad pattern gives back the bare pattern.
 */
public final class MutableComponent implements Component {
    private final String text;
    private final boolean translated;
    private final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, boolean translated, Object[] args) {
        this.text = text;
        this.translated = translated;
        this.args = args;
    }

    @Override
    public String getString() {
        if (!translated) return text;
        String pattern = Language.m_128107_().m_6834_(text);
        Object[] values = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        try {
            return String.format(pattern, values);
        } catch (IllegalFormatException bad) {
            return pattern;
        }
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
