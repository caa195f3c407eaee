// Stand-in for GeckoLib 4 (RawAnimation), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A chain of named animation stages. */
public final class RawAnimation {
    /** One stage: the animation name and how it repeats. */
    public record Stage(String animationName, String loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, "loop"));
        return this;
    }

    /** Glue: the name of the first stage, or null. */
    public String firstStageNameGlue() {
        return stages.isEmpty() ? null : stages.get(0).animationName();
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
