// Stand-in for Minecraft Forge 47 (NetworkHooks), not the library: written for Cynemex's build and example.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** openScreen without extra data */
    public static void openScreen(ServerPlayer player, MenuProvider provider) { openScreen(player, provider, buf -> {}); }

    /**
     * openScreen: the server makes the menu (it becomes containerMenu), then "the client" builds its own
     * menu from the MenuType and the extra data, and opens the screen registered for that type.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) player.closeContainer();
        int id = player.nextContainerIdGlue();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extra = new FriendlyByteBuf();
        extraDataWriter.accept(extra);
        Component title = provider.m_5446_();
        player.f_36096_ = menu;
        System.out.println("[screen] " + title.getString());
        MenuType<?> type = menu.getType();
        if (type == null) return;
        // The client side: the same process, the same player's inventory.
        Inventory inv = player.m_150109_();
        AbstractContainerMenu clientMenu = type.create(id, inv, new FriendlyByteBuf(extra.toByteArray()));
        menu.remoteGlue = clientMenu;
        menu.m_38946_();
        MenuScreens.openGlue(type, clientMenu, inv, title);
    }

    /** Glue: the server closed this menu; the client's screen showing its copy closes too. */
    public static void closeClientGlue(AbstractContainerMenu serverMenu) {
        AbstractContainerMenu remote = serverMenu.remoteGlue;
        if (remote == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> screen && screen.menuGlue() == remote) mc.m_91152_(null);
    }
}
