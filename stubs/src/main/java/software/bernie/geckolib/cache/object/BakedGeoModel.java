// Stand-in for GeckoLib 4 (BakedGeoModel), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.cache.object;

import net.minecraft.resources.ResourceLocation;

/** A loaded model; the stand-in keeps only the resource it was asked for. */
public class BakedGeoModel {
    private final ResourceLocation source;

    public BakedGeoModel(ResourceLocation source) {
        this.source = source;
    }

    /** Glue: the model resource. */
    public ResourceLocation sourceGlue() {
        return source;
    }
}
