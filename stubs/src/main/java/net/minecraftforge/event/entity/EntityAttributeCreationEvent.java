// Stand-in for Minecraft Forge 47 (EntityAttributeCreationEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() {}

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (attributes.containsKey(type)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        attributes.put(type, supplier);
    }

    /** Glue: what the listeners put, for the example to install. */
    public Map<EntityType<?>, AttributeSupplier> getAttributes() { return Collections.unmodifiableMap(attributes); }
}
