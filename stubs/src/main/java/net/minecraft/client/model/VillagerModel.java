// Stand-in for Minecraft 1.20.1 (VillagerModel), not the library: written for Cynemex's build and example.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** The villager model, built from its baked root part. */
public class VillagerModel<T extends Entity> extends EntityModel<T> {
    public VillagerModel(ModelPart root) {
    }
}
