// Stand-in for Minecraft Forge 47 (LivingDeathEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }

    @Override public boolean isCancelable() { return true; }
}
