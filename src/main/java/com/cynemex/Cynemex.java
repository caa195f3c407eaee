package com.cynemex;

import com.cynemex.chunk.CaravanChunkLoader;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.registry.ModEntities;
import com.cynemex.registry.ModItems;
import com.cynemex.registry.ModMenus;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point.
 *
 * At construction time:
 *   1. {@link ModEntities} / {@link ModItems} / {@link ModMenus} register
 *      their deferred objects with Forge.
 *   2. Networking and the chunk loader callback are wired during common setup.
 */
@Mod(Cynemex.MOD_ID)
public class Cynemex {

    public static final String MOD_ID = "cynemex";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The registers must be attached to the mod bus here in the constructor, before Forge fires
     * its registry events. Attaching them later would leave their entries unregistered.
     */
    public Cynemex() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register DeferredRegisters with Forge's event bus
        ModEntities .register(modBus);
        ModItems    .register(modBus);
        ModMenus    .register(modBus);

        modBus.addListener(Cynemex::commonSetup);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs this block on the main thread after the parallel setup phase, so
        // network and chunk loader registration never run concurrently with other mods' setup.
        event.enqueueWork(() -> {
            CaravanNetwork.register();
            CaravanChunkLoader.registerCallback();
        });
    }

    /**
     * For example, id("wagon") gives cynemex:wagon.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    public static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
