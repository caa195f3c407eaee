// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.Mule), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The vanilla mule (minecraft:mule): a chested horse. */
public class Mule extends AbstractChestedHorse {
    public Mule(EntityType<? extends Mule> type, Level level) {
        super(type, level);
    }
}
