/*
 * Registers the mod's client-side pieces on the mod event bus, and only on the physical client.
 * When the renderer event fires, two entity types are bound to renderer constructors, which act as
 * factories taking the event's context. During client setup, two editor menu types are bound to
 * the screens that display them.
 */
package com.cynemex.client;

import com.cynemex.Cynemex;
import com.cynemex.client.gui.KitEditorScreen;
import com.cynemex.client.gui.LootEditorScreen;
import com.cynemex.registry.ModEntities;
import com.cynemex.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only registration — entity renderers, menu screens.
 */
@Mod.EventBusSubscriber(modid = Cynemex.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.WAGON.get(), WagonRenderer::new);
        event.registerEntityRenderer(ModEntities.MERCHANT_MASTER.get(), MerchantMasterRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen bindings are queued through enqueueWork instead of running directly, so they
        // execute on the main thread after the parallel setup work.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ModMenus.LOOT_EDITOR.get(),
                    (menu, inv, title) -> new LootEditorScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenus.KIT_EDITOR.get(),
                    (menu, inv, title) -> new KitEditorScreen(menu, inv, title));
        });
    }
}
