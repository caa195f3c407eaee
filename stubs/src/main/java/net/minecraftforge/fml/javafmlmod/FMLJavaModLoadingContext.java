// Stand-in for Minecraft Forge 47 (FMLJavaModLoadingContext), not the library: written for Cynemex's build and example.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new EventBus();

    private FMLJavaModLoadingContext() {}

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The one mod bus (registry, attribute and setup events). */
    public IEventBus getModEventBus() { return modBus; }
}
