// Stand-in for Minecraft 1.20.1 (ModelPart), not the library: written for Cynemex's build and example.
package net.minecraft.client.model.geom;

/** A baked model part; only remembers which layer it came from. */
public class ModelPart {
    public ModelPart(ModelLayerLocation layer) {
    }
}
