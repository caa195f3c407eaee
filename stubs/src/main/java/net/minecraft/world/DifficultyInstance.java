// Stand-in for Minecraft 1.20.1 (DifficultyInstance), not the library: written for Cynemex's build and example.
package net.minecraft.world;

/** Local difficulty handed to finalizeSpawn; the stand-in world is always "normal". */
public class DifficultyInstance {
    private final float effective;
    public DifficultyInstance(float effective) { this.effective = effective; }
    /** getEffectiveDifficulty */
    public float m_19056_() { return effective; }
}
