// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeInstance), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: a base value (no modifiers in the stand-in). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getAttribute */
    public Attribute m_22099_() { return attribute; }
    /** getBaseValue */
    public double m_22115_() { return baseValue; }
    /** setBaseValue */
    public void m_22100_(double value) { this.baseValue = value; }
    /** getValue: the base value clamped to the attribute's range */
    public double m_22135_() { return attribute.m_6740_(baseValue); }
}
