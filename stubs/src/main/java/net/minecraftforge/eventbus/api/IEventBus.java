// Stand-in for Minecraft Forge 47 (IEventBus), not the library: written for Cynemex's build and example.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; an object: its instance @SubscribeEvent methods. */
    void register(Object target);

    /** The event type of a bare consumer cannot be read; events of other types are skipped when its cast fails. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Glue: listener with an explicit event type. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Runs every matching listener in registration order; returns whether the event ended cancelled. */
    boolean post(Event event);
}
