// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Pose), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
