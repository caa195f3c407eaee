// Stand-in for Minecraft 1.20.1 (LivingEntityRenderer), not the library: written for Cynemex's build and example.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

/** A renderer drawing a living entity with one model. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** model */
    protected M f_115290_;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** Glue: the model. */
    public M modelGlue() {
        return f_115290_;
    }
}
