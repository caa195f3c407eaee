/*
 * Registers the loot editor and kit editor menu types through one DeferredRegister keyed by
 * Cynemex.MOD_ID, each built by IForgeMenuType.create from its menu's constructor.
 */
package com.cynemex.registry;

import com.cynemex.Cynemex;
import com.cynemex.menu.KitEditorMenu;
import com.cynemex.menu.LootEditorMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, Cynemex.MOD_ID);

    public static final RegistryObject<MenuType<LootEditorMenu>> LOOT_EDITOR =
            MENUS.register("loot_editor",
                    () -> IForgeMenuType.create(LootEditorMenu::new));

    public static final RegistryObject<MenuType<KitEditorMenu>> KIT_EDITOR =
            MENUS.register("kit_editor",
                    () -> IForgeMenuType.create(KitEditorMenu::new));

    private ModMenus() {}

    /**
     * Without this call LOOT_EDITOR and KIT_EDITOR are never registered and their RegistryObjects
     * never resolve.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
