// Stand-in for Forge's IEventBus (stubs/, not the real interface): listeners called with the events they take.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    void post(Event event);

    static IEventBus create() {
        List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                // A lambda's event type is not readable at run time: a listener handed another event
                // fails the cast in its own generated class, and is skipped.
                listeners.add(event -> {
                    try {
                        ((Consumer<Event>) listener).accept(event);
                    } catch (ClassCastException other) {
                        if (!other.getStackTrace()[0].getClassName().contains("$$Lambda")) throw other;
                    }
                });
            }

            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                for (Method method : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) continue;
                    method.setAccessible(true);
                    Class<?> takes = method.getParameterTypes()[0];
                    listeners.add(event -> {
                        if (!takes.isInstance(event)) return;
                        try {
                            method.invoke(statics ? null : target, event);
                        } catch (InvocationTargetException failure) {
                            throw new IllegalStateException(failure.getCause());
                        } catch (IllegalAccessException failure) {
                            throw new IllegalStateException(failure);
                        }
                    });
                }
            }

            @Override
            public void post(Event event) { listeners.forEach(listener -> listener.accept(event)); }
        };
    }
}
