// Stand-in for Minecraft 1.20.1 (ModelPart), not the library: written for Cynemex's build and example.
package net.minecraft.client.model.geom;

/** A baked model part; only remembers which layer it came from. */
public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    /** Glue: the layer this part was baked from. */
    public ModelLayerLocation layerGlue() {
        return layer;
    }
}
