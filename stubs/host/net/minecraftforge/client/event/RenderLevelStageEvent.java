// Stand-in for Forge's RenderLevelStageEvent (stubs/, not the real class): an empty marker; nothing is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
}
