// Stand-in for Minecraft 1.20.1 (BuiltInLootTables), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    /** EMPTY: the loot table that drops nothing */
    public static final ResourceLocation f_78712_ = new ResourceLocation("minecraft", "empty");
}
