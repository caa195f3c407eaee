// Stand-in for Minecraft Forge 47 (LivingEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    private final LivingEntity living;

    public LivingEvent(LivingEntity entity) {
        super(entity);
        this.living = entity;
    }

    @Override public LivingEntity getEntity() { return living; }
}
