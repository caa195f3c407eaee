/*
 * Starts the shared server with Game.host() and checks that loading the mod registered what it
 * declares: three items, two entity types with default attributes, two menu types, the creative
 * tab's items in order, seven network packets, a chunk-loading callback and the caravan command.
 */
package com.cynemex;

import com.cynemex.network.CaravanNetwork;
import com.cynemex.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J1: the example loads the mod as Forge would. */
class LoadTest {

    @Test
    void loadRegistersEverythingTheModDeclares() {
        Game.host();
        for (String item : List.of("caravan_wand", "wagon_spawn_egg", "merchant_master"))
            assertTrue(ForgeRegistries.ITEMS.containsKey(Cynemex.id(item)), item);
        for (String entity : List.of("wagon", "merchant_master")) {
            var type = ForgeRegistries.ENTITY_TYPES.getValue(Cynemex.id(entity));
            assertNotNull(type, entity);
            assertTrue(DefaultAttributes.m_22301_(type), entity + " has attributes");
        }
        // The wagon's default attributes must include this particular attribute, not merely exist.
        assertTrue(DefaultAttributes.get(ForgeRegistries.ENTITY_TYPES.getValue(Cynemex.id("wagon")))
                .valuesGlue().containsKey(Attributes.f_22276_));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(Cynemex.id("loot_editor")));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(Cynemex.id("kit_editor")));
        // The tab is compared as a list, so both its contents and their order must match.
        assertEquals(List.of("cynemex:caravan_wand", "cynemex:wagon_spawn_egg", "cynemex:merchant_master"),
                ModItems.TAB.get().displayItemsGlue().stream()
                        .map(ItemStack::m_41720_).map(i -> ForgeRegistries.ITEMS.getKey(i).toString()).toList());
        // The channel must hold exactly seven packet types, so adding or removing a packet changes
        // this count.
        assertEquals(7, CaravanNetwork.CHANNEL.packetCount());
        // A callback registered under the mod id lets ForgeChunkManager check the mod's saved
        // forced-chunk tickets when the world loads.
        assertTrue(ForgeChunkManager.hasCallbackGlue(Cynemex.MOD_ID));
        assertNotNull(Game.host.dispatcher.getRoot().getChild("caravan"));
    }
}
