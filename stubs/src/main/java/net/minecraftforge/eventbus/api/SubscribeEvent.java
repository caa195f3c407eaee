// Stand-in for Minecraft Forge 47 (SubscribeEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /** When false, the listener is skipped once an earlier listener cancelled the event. */
    boolean receiveCanceled() default false;
}
