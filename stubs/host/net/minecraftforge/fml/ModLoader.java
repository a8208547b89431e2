// Stand-in for Forge's mod loading (stubs/, not the real loader): builds a mod and its event subscribers as Forge
// would on a client, and runs the client setup on the mod bus.
package net.minecraftforge.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ModLoader {
    private static final IEventBus MOD_BUS = IEventBus.create();

    private ModLoader() {}

    /** Constructs the @Mod class, then registers the client's @Mod.EventBusSubscriber classes of its package. */
    public static Object load(Class<?> modClass) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        Object mod = modClass.getConstructor().newInstance();
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        String prefix = modClass.getPackageName().replace('.', '/');
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve(prefix))) {
            names = files.map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class")).sorted().toList();
        }
        for (String name : names) {
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, modClass.getClassLoader());
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(modId) || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(type);
        }
        return mod;
    }

    /** Posts the client setup on the mod bus, then runs the work it queued. */
    public static void clientSetup() {
        FMLClientSetupEvent event = new FMLClientSetupEvent();
        MOD_BUS.post(event);
        event.runQueued();
    }
}
