// Stand-in for Minecraft Forge 47 (EntityJoinLevelEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Cancelled: the entity is not added. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override public boolean isCancelable() { return true; }
}
