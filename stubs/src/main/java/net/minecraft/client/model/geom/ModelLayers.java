// Stand-in for Minecraft 1.20.1 (ModelLayers), not the library: written for Cynemex's build and example.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The vanilla model layers the mod names. */
public class ModelLayers {
    /** VILLAGER */
    public static final ModelLayerLocation f_171210_ =
            new ModelLayerLocation(new ResourceLocation("minecraft", "villager"), "main");
}
