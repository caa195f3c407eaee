// Stand-in for GeckoLib 4 (BakedGeoModel), not the library: written for Cynemex's build and example.
package software.bernie.geckolib.cache.object;

/** A loaded model. */
public class BakedGeoModel {
}
