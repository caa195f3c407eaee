/*
 * Declares the mod's items and its creative tab as deferred registrations under Cynemex.MOD_ID,
 * and nothing registers until register attaches both registers to the mod bus. The tab's icon and
 * contents reach the items through RegistryObject lambdas, so no item is looked up until the tab
 * builder calls them.
 */
package com.cynemex.registry;

import com.cynemex.Cynemex;
import com.cynemex.item.CaravanWandItem;
import com.cynemex.item.MerchantMasterItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Cynemex.MOD_ID);

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, Cynemex.MOD_ID);

    /**
     * The supplier is not run here; ITEMS calls it during registration, which is why the field
     * holds a RegistryObject rather than the item itself.
     */
    public static final RegistryObject<Item> CARAVAN_WAND =
            ITEMS.register("caravan_wand",
                    () -> new CaravanWandItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> WAGON_SPAWN_EGG =
            ITEMS.register("wagon_spawn_egg", () -> new ForgeSpawnEggItem(
                    ModEntities.WAGON, 0x6B4423, 0xC8A165, new Item.Properties()));

    public static final RegistryObject<Item> MERCHANT_MASTER =
            ITEMS.register("merchant_master",
                    () -> new MerchantMasterItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<CreativeModeTab> TAB =
            TABS.register("cynemex", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cynemex"))
                    .m_257737_(() -> CARAVAN_WAND.get().m_7968_())
                    .m_257501_((params, output) -> {
                        // Entries are output in this order, so a new item must be added here as
                        // well as registered above to appear in the tab.
                        output.m_246326_(CARAVAN_WAND.get());
                        output.m_246326_(WAGON_SPAWN_EGG.get());
                        output.m_246326_(MERCHANT_MASTER.get());
                    })
                    .m_257652_());

    private ModItems() {}

    /**
     * Until this attaches ITEMS and TABS to the bus, none of the suppliers above are invoked.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
