// Stand-in for Minecraft 1.20.1's Font (stubs/, not the real class): 6 px per character; drawing records the text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public enum DisplayMode { NORMAL }

    public int m_92895_(String text) { return text.length() * 6; }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** Plain prefix of text that fits in width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / 6)));
    }

    /** Word-wraps text into lines of at most width. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Line length is counted in 6 px characters, at least one: width 30 allows 5, and a longer
        // word is cut every 5 characters; Minecraft measures each glyph's own width.
        int max = Math.max(1, width / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (next.length() > max && !line.isEmpty()) {
                    lines.add(new FormattedCharSequence(line));
                    next = word;
                }
                for (; next.length() > max; next = next.substring(max)) lines.add(new FormattedCharSequence(next.substring(0, max)));
                line = next;
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }

    public int m_271703_(String text, float x, float y, int colour, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // Only a stub BufferSource keeps the text and any other buffer gets nothing, whereas
        // Minecraft's Font writes glyphs into whatever buffer it is given.
        if (buffers instanceof MultiBufferSource.BufferSource recorder) recorder.strings().add(text);
        return (int) x + m_92895_(text);
    }

    public int m_272077_(Component text, float x, float y, int colour, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return m_271703_(text.getString(), x, y, colour, shadow, matrix, buffers, mode, background, light);
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int colour, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return m_271703_(text.text(), x, y, colour, shadow, matrix, buffers, mode, background, light);
    }
}
