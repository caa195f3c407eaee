// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.MobCategory), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true),
    MISC("misc", true);

    MobCategory(String name, boolean friendly) { }
}
