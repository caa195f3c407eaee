// Stand-in for Minecraft 1.20.1 (MultiBufferSource), not the library: written for Cynemex's build and example.
package net.minecraft.client.renderer;

/** Source of vertex buffers; the stand-in draws nothing. */
public interface MultiBufferSource {
}
