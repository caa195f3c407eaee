// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.MobCategory), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true),
    WATER_CREATURE("water_creature", true), WATER_AMBIENT("water_ambient", true), MISC("misc", true);

    private final String name;
    private final boolean friendly;

    MobCategory(String name, boolean friendly) { this.name = name; this.friendly = friendly; }

    /** getName */
    public String m_21607_() { return name; }
    /** isFriendly */
    public boolean m_21609_() { return friendly; }
}
