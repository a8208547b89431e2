// Stand-in for the modern Thaumcraft API's AspectIcons (stubs/): an aspect's name, and its icon as a plain colour square.
package github.com.gengyoubo.tcmodern.lib.client;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;

import net.minecraft.client.gui.GuiGraphics;

public final class AspectIcons {
    private AspectIcons() {}

    public static void render(GuiGraphics graphics, TcAspect aspect, int x, int y) {
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF000000 | aspect.color());
    }

    /** The display name: the tag, capitalised. */
    public static String name(String tag) {
        return tag.isEmpty() ? tag : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
    }
}
