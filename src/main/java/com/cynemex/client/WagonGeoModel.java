package com.cynemex.client;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.WagonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model bindings for {@link WagonEntity}. The model, texture and animation are
 * config-driven: paths come from {@link ConfigManager} at resolve time, with the bundled
 * assets as a fallback.
 */
public class WagonGeoModel extends GeoModel<WagonEntity> {

    /** Built-in fallback assets shipped with the mod. */
    private static final ResourceLocation DEFAULT_MODEL = Cynemex.id("geo/wagon.geo.json");
    /** The damaged variant, shown while the wagon is stopped. */
    private static final ResourceLocation DEFAULT_DAMAGED = Cynemex.id("geo/wagon_damaged.geo.json");
    private static final ResourceLocation DEFAULT_TEXTURE = Cynemex.id("textures/entity/wagon.png");
    private static final ResourceLocation DEFAULT_ANIMATION = Cynemex.id("animations/wagon.animation.json");

    @Override
    public ResourceLocation getModelResource(WagonEntity wagon) {
        // The type can be null; then only the global config path and the bundled asset apply.
        CaravanType type = wagon.type();
        // Stopped wagons show their damaged variant.
        if (wagon.isStopped()) {
            // Damaged model priority: the type's own path, then the global config path, then the
            // bundled damaged asset.
            if (type != null && !type.damagedModelPath.isBlank()) return parse(type.damagedModelPath, DEFAULT_DAMAGED);
            return parse(ConfigManager.get().wagon.damagedModelPath, DEFAULT_DAMAGED);
        }
        // Otherwise the per-type override wins, then the global default.
        if (type != null && !type.modelPath.isBlank()) return parse(type.modelPath, DEFAULT_MODEL);
        return parse(ConfigManager.get().wagon.modelPath, DEFAULT_MODEL);
    }

    @Override
    public ResourceLocation getTextureResource(WagonEntity wagon) {
        // Texture and animation have no per-type override; only the global config path or the
        // bundled asset is used.
        return parse(ConfigManager.get().wagon.texturePath, DEFAULT_TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(WagonEntity wagon) {
        return parse(ConfigManager.get().wagon.animationPath, DEFAULT_ANIMATION);
    }

    /** Parse an "namespace:path" string, falling back when it's blank or malformed. */
    private static ResourceLocation parse(String configured, ResourceLocation fallback) {
        // Null or blank skips parsing entirely and uses the bundled asset.
        if (configured == null || configured.isBlank()) return fallback;
        ResourceLocation rl = ResourceLocation.m_135820_(configured);
        // A null result means the string was not accepted, so a malformed path shows the bundled
        // asset instead of failing.
        return rl != null ? rl : fallback;
    }
}
