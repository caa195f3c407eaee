// Stand-in for GeckoLib 4 (GeoEntity), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated entity. */
public interface GeoEntity extends GeoAnimatable {
    /** Glue: one client tick of this entity's animations (each controller's handler is evaluated). */
    default void geoTickGlue() {
        getAnimatableInstanceCache().tickGlue();
    }
}
