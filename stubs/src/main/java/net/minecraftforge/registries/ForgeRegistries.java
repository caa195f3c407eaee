// Stand-in for Minecraft Forge 47 (ForgeRegistries), not the library: written for Cynemex's build and example.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    /** Unknown ids give the default entry minecraft:air (null if air is not registered). */
    public static final IForgeRegistry<Item> ITEMS = make("item", "air");
    /** Defaulted to minecraft:pig as in the game; the stand-in has no pig, so unknown ids give null. */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "pig");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu", null);
    /** Glue: the creative tab registry (Registries.f_279569_). */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab", null);

    private ForgeRegistries() {}

    private static <T> IForgeRegistry<T> make(String name, String defaultPath) {
        return new ForgeRegistry<>(new ResourceLocation("minecraft", name),
                defaultPath == null ? null : new ResourceLocation("minecraft", defaultPath));
    }

    /** Glue: every registry, in the order the example fires their RegisterEvents. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(ITEMS, ENTITY_TYPES, MENU_TYPES, CREATIVE_MODE_TABS);
    }

    /** Glue: the registry named by a registry key location (full id or bare path), or null. */
    public static IForgeRegistry<?> byName(ResourceLocation name) {
        String s = String.valueOf(name);
        for (IForgeRegistry<?> r : all()) {
            String n = r.getRegistryName().toString();
            if (n.equals(s) || n.substring(n.indexOf(':') + 1).equals(s.substring(s.indexOf(':') + 1))) return r;
        }
        return null;
    }
}
