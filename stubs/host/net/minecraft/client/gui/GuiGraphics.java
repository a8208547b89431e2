// Stand-in for Minecraft 1.20.1's GuiGraphics (stubs/, not the real class): records strings, tooltips and fills rather than drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> strings = new ArrayList<>();
    public final List<List<String>> tooltips = new ArrayList<>();
    public int fills;
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }

    // drawCenteredString / drawString
    public void m_280653_(Font font, Component text, int x, int y, int colour) { strings.add(text.getString()); }

    /**
     * Records the text uncentred; Minecraft starts it half its width left of x.
     */
    public void m_280137_(Font font, String text, int x, int y, int colour) { strings.add(text); }

    public int m_280488_(Font font, String text, int x, int y, int colour) { return m_280056_(font, text, x, y, colour, true); }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        strings.add(text);
        return x + font.m_92895_(text);
    }

    // fill, outline (four edges), horizontal line
    public void m_280509_(int x0, int y0, int x1, int y1, int colour) { fills++; }

    public void m_280637_(int x, int y, int width, int height, int colour) { fills += 4; }

    public void m_280656_(int x0, int x1, int y, int colour) { fills++; }

    // tooltips: component lines, an item's name, one component
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }

    /**
     * Only the item's name is kept, where Minecraft's item tooltip also lists the item's further
     * tooltip lines.
     */
    public void m_280153_(Font font, ItemStack stack, int x, int y) { tooltips.add(List.of(stack.m_41786_().getString())); }

    public void m_280557_(Font font, Component text, int x, int y) { tooltips.add(List.of(text.getString())); }
}
