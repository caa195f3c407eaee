// Stand-in for Minecraft Forge 47 (EntityRenderersEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

/** Renderer events on the mod bus. */
public abstract class EntityRenderersEvent extends Event {

    /** Lets mods bind a renderer provider to each entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }

        /** Glue: builds every registered renderer once, with a fresh context. */
        public Map<EntityType<?>, EntityRenderer<?>> buildAllGlue() {
            Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
            EntityRendererProvider.Context ctx = new EntityRendererProvider.Context();
            providers.forEach((type, provider) -> out.put(type, provider.m_174009_(ctx)));
            return out;
        }
    }
}
