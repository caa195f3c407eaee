// Stand-in for Minecraft Forge 47 (IForgeMenuType), not the library: written for Cynemex's build and example.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType<T> {
    /** The client-side menu factory: window id, the player's inventory and the extra data the server wrote. */
    @FunctionalInterface
    interface IContainerFactory<T extends AbstractContainerMenu> {
        T create(int windowId, Inventory inv, FriendlyByteBuf data);
    }

    /** A menu type whose client menu is built from the extra data sent with NetworkHooks.openScreen. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>((id, inv) -> factory.create(id, inv, null), factory);
    }
}
