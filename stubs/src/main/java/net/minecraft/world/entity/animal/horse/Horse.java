// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.Horse), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The vanilla horse (minecraft:horse). */
public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
