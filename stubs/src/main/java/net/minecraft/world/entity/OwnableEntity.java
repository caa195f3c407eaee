// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.OwnableEntity), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    /** getOwnerUUID */
    @Nullable
    UUID m_21805_();
}
