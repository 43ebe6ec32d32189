// Stand-in for Forge's IEventBus (host, not rebuilt): hands listeners and posting to net.neoforged.bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;

public interface IEventBus {
    static IEventBus create() {
        net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();
        return new IEventBus() {
            public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }
            public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
                bus.addListener(EventPriority.NORMAL, false, type, listener);
            }
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                // Only methods declared on the class itself are scanned, and annotated methods
                // without exactly one parameter are skipped, where Forge throws.
                for (Method method : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                            || method.getParameterCount() != 1) continue;
                    method.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
                    Object receiver = statics ? null : target;
                    addListener(eventType, event -> {
                        try {
                            method.invoke(receiver, event);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
            public <T extends Event> T post(T event) { return bus.post(event); }
        };
    }

    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    void register(Object target);

    <T extends Event> T post(T event);
}
