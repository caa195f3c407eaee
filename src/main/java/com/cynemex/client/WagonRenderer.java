/*
 * Draws wagon entities with a GeckoLib renderer that uses WagonGeoModel, reading each wagon's
 * CaravanType to make two choices. A type with hideWagon set makes m_5523_ return false, and
 * otherwise the parent decides. Before each draw, preRender picks a scale factor and applies it to
 * the pose stack, then hands control to the parent renderer.
 */
package com.cynemex.client;

import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.WagonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders caravan wagon entities as GeckoLib models.
 *
 * The model scale is controlled by config {@code wagon.modelScale},
 * overridable per-type via the type's {@code modelScale}.
 */
public class WagonRenderer extends GeoEntityRenderer<WagonEntity> {

    public WagonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new WagonGeoModel());
        this.f_114477_ = 1.4F;
    }

    @Override
    public boolean m_5523_(WagonEntity entity, Frustum frustum,
                           double x, double y, double z) {
        // A wagon whose type is null skips the hide check and falls through to the parent.
        CaravanType ct = entity.type();
        // hideWagon: wagons of this type are never rendered.
        if (ct != null && ct.hideWagon) return false;
        return super.m_5523_(entity, frustum, x, y, z);
    }

    @Override
    public void preRender(PoseStack poseStack, WagonEntity animatable,
                          BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        CaravanType ct = animatable.type();
        // A null type, or a type modelScale of zero or below, falls back to the config value. For
        // example, a type scale of 0 with a config scale of 1.5 gives 1.5.
        float scale = (ct != null && ct.modelScale > 0)
                ? ct.modelScale
                : ConfigManager.get().wagon.modelScale;
        if (scale != 1.0f) {
            poseStack.m_85841_(scale, scale, scale);
        }
        // This runs after the scaling so the parent draws with the modified pose stack.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
