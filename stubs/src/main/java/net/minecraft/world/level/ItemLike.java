// Stand-in for Minecraft 1.20.1 (ItemLike), not the library: written for Cynemex's build and example.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
