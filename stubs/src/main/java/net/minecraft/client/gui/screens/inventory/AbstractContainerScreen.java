// Stand-in for Minecraft 1.20.1 (AbstractContainerScreen), not the library: written for Cynemex's build and example.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A screen over a menu. Slot clicks and closing act on the server's menu of the logged-in player
 * (as the game's click and close packets do); afterwards this client copy is given the server's slots.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** inventoryLabelY */
    protected int f_97731_ = f_97727_ - 94;
    /** menu: the client's copy */
    protected final T f_97732_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    /** init: centres the container image */
    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** render: background, then widgets */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderTooltip */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {}

    /** slotClicked: the click goes to the server's menu, which then updates this copy */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        ServerPlayer player = serverPlayerGlue();
        AbstractContainerMenu server = serverMenuGlue();
        if (player != null && server != null) {
            server.m_150399_(slotId, button, type, player);
            server.m_38946_();
        }
    }

    /** onClose: the server's menu is closed too */
    @Override
    public void m_7379_() {
        ServerPlayer player = serverPlayerGlue();
        AbstractContainerMenu server = serverMenuGlue();
        if (player != null && server != null) {
            player.closeContainer();
        }
        super.m_7379_();
    }

    /** Glue: the client's menu copy (for the example's slot listing). */
    public T menuGlue() {
        return f_97732_;
    }

    /** Glue: a click on slot slotId as the player makes it (slot -1 / out of range: a click outside). */
    public void slotClickedGlue(int slotId, int button, ClickType type) {
        List<Slot> slots = f_97732_.f_38839_;
        Slot slot = slotId >= 0 && slotId < slots.size() ? slots.get(slotId) : null;
        m_6597_(slot, slotId, button, type);
    }

    /** Glue: the one logged-in player on the integrated server, or null. */
    public static ServerPlayer serverPlayerGlue() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }

    /** Glue: the server-side menu this screen mirrors (the player's open menu whose client copy is ours), or null. */
    public AbstractContainerMenu serverMenuGlue() {
        ServerPlayer player = serverPlayerGlue();
        if (player == null) return null;
        AbstractContainerMenu open = player.f_36096_;
        return open != null && (open == f_97732_ || open.remoteGlue == f_97732_) ? open : null;
    }
}
