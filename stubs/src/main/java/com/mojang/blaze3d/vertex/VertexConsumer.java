// Stand-in for Minecraft 1.20.1 (VertexConsumer), not the library: written for Cynemex's build and example.
package com.mojang.blaze3d.vertex;

/** A sink for vertices; the stand-in draws nothing. */
public interface VertexConsumer {
}
