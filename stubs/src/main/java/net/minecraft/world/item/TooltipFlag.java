// Stand-in for Minecraft 1.20.1 (TooltipFlag), not the library: written for Cynemex's build and example.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
