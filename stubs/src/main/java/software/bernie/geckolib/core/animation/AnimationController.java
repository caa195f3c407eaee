// Stand-in for GeckoLib 4 (AnimationController), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.core.animation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** Picks the animation to play by evaluating its handler. */
public class AnimationController<T extends GeoAnimatable> {
    /** Horizontal speed (blocks per tick) above which an entity counts as moving. */
    private static final double MOVING_SPEED = 0.015;

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;
    private boolean playing;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return playing ? currentAnimation : null;
    }

    /** Glue: one evaluation of the handler; moving is read from the entity's delta movement. */
    public PlayState tickGlue() {
        boolean moving = false;
        if (animatable instanceof Entity e) {
            Vec3 v = e.m_20184_();
            moving = v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > MOVING_SPEED * MOVING_SPEED;
        }
        AnimationState<T> state = new AnimationState<>(animatable, 0, moving ? 1 : 0, 0, moving);
        state.controller = this;
        PlayState result = stateHandler.handle(state);
        playing = result == PlayState.CONTINUE && currentAnimation != null;
        return result;
    }

    /** Glue: the first stage name of the animation playing now, or null. */
    public String currentAnimationGlue() {
        RawAnimation raw = getCurrentRawAnimation();
        return raw == null ? null : raw.firstStageNameGlue();
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
