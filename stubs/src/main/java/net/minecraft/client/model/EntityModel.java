// Stand-in for Minecraft 1.20.1 (EntityModel), not the library: written for Cynemex's build and example.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity model; draws nothing. */
public abstract class EntityModel<T extends Entity> {
}
