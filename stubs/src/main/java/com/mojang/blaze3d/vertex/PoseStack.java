// Stand-in for Minecraft 1.20.1 (PoseStack), not the library: written for Cynemex's build and example.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps only the scale part of each pose (nothing is drawn). */
public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] {1f, 1f, 1f});
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] *= x;
        p[1] *= y;
        p[2] *= z;
    }

    /** Glue: the current x, y, z scale. */
    public float[] scaleGlue() {
        return poses.peek().clone();
    }
}
