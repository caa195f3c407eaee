// Stand-in for Minecraft 1.20.1 (DifficultyInstance), not the library: written for Cynemex's build and example.
package net.minecraft.world;

/** Local difficulty handed to finalizeSpawn; the stand-in world is always "normal". */
public class DifficultyInstance {
    public DifficultyInstance(float effective) { }
}
