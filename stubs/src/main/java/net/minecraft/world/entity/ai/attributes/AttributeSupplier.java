// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeSupplier), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }

    /** builder */
    public static Builder m_22244_() { return new Builder(); }

    /** Glue: every attribute with its base value. */
    public Map<Attribute, Double> valuesGlue() { return values; }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        /** add with the attribute's default value */
        public Builder m_22266_(Attribute attribute) { values.put(attribute, attribute.m_22082_()); return this; }
        /** add */
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
