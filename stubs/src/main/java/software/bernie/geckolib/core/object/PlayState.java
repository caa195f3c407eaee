// Stand-in for GeckoLib 4 (PlayState), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.core.object;

/** Whether a controller keeps playing after its handler ran. */
public enum PlayState {
    CONTINUE
}
