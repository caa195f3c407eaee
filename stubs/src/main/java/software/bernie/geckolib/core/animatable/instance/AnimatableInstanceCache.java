// Stand-in for GeckoLib 4 (AnimatableInstanceCache), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds an animatable's manager; its controllers are registered on first use. */
public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager (the animatable's registerControllers runs on the first call). */
    public AnimatableManager<?> getManagerForId(long uniqueId) {
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return manager;
    }

    /** Glue: evaluates every controller once. */
    public void tickGlue() {
        getManagerForId(0).tickGlue();
    }
}
