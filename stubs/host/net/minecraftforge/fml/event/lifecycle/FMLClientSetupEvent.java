// Stand-in for Forge's FMLClientSetupEvent (stubs/, not the real class): work queued for the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }

    /** Host side: runs the queued work, in order, as Forge does on the main thread after the event. */
    public void runQueued() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
