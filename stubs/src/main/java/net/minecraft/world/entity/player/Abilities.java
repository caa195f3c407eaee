// Stand-in for Minecraft 1.20.1 (Abilities), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** instabuild: creative building (no item use cost) */
    public boolean f_35937_;
}
