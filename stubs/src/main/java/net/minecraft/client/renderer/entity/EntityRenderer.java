// Stand-in for Minecraft 1.20.1 (EntityRenderer), not the library: written for Cynemex's build and example.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity (the stand-in draws nothing). */
public abstract class EntityRenderer<T extends Entity> {
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** shouldRender: the stand-in's frustum sees everything */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
