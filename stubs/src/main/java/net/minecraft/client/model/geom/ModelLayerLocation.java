// Stand-in for Minecraft 1.20.1 (ModelLayerLocation), not the library: written for Cynemex's build and example.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one model layer: a model id and a layer name. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
