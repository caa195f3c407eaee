// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.PathfinderMob), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places with its navigation. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
