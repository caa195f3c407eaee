// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.GroundPathNavigation), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation for walking mobs. */
public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors */
    public void m_26477_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
}
