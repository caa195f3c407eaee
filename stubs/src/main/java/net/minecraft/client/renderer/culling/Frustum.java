// Stand-in for Minecraft 1.20.1 (Frustum), not the library: written for Cynemex's build and example.
package net.minecraft.client.renderer.culling;

/** The camera's view volume; the stand-in sees everything. */
public class Frustum {
    public Frustum() {}
}
