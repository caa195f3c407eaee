// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EquipmentSlot), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"), OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"), LEGS(Type.ARMOR, 1, "legs"), CHEST(Type.ARMOR, 2, "chest"), HEAD(Type.ARMOR, 3, "head");

    public enum Type { HAND, ARMOR }

    private final String name;

    EquipmentSlot(Type type, int index, String name) { this.name = name; }

    /** getName */
    public String m_20751_() { return name; }
}
