// Stand-in for Minecraft 1.20.1 (MenuType), not the library: written for Cynemex's build and example.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;

import org.jetbrains.annotations.Nullable;

public class MenuType<T extends AbstractContainerMenu> {
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> { T create(int id, Inventory inventory); }

    /** GENERIC_9x1 .. GENERIC_9x6: chest menus of 1..6 rows */
    public static final MenuType<ChestMenu> f_39957_ = chest(1);
    public static final MenuType<ChestMenu> f_39958_ = chest(2);
    public static final MenuType<ChestMenu> f_39959_ = chest(3);
    public static final MenuType<ChestMenu> f_39960_ = chest(4);
    public static final MenuType<ChestMenu> f_39961_ = chest(5);
    public static final MenuType<ChestMenu> f_39962_ = chest(6);

    private static MenuType<ChestMenu> chest(int rows) {
        MenuType<ChestMenu>[] self = new MenuType[1];
        self[0] = new MenuType<>((id, inv) -> new ChestMenu(self[0], id, inv, new SimpleContainer(rows * 9), rows));
        return self[0];
    }

    private final MenuSupplier<T> supplier;
    private final @Nullable IForgeMenuType.IContainerFactory<T> extraFactory;

    /**
     * The game's constructor also takes a feature-flag set, which this stub does not have.
     */
    public MenuType(MenuSupplier<T> supplier) { this(supplier, null); }

    public MenuType(MenuSupplier<T> supplier, @Nullable IForgeMenuType.IContainerFactory<T> extraFactory) {
        this.supplier = supplier;
        this.extraFactory = extraFactory;
    }

    /** Glue: builds the client's menu, from the extra data when the type was made by IForgeMenuType.create. */
    public T create(int id, Inventory inventory, @Nullable FriendlyByteBuf extra) {
        return extraFactory != null && extra != null ? extraFactory.create(id, inventory, extra) : supplier.create(id, inventory);
    }
}
