// Stand-in for Minecraft 1.20.1 (InteractionHand), not the library: written for Cynemex's build and example.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
