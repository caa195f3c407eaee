/*
 * Sends one template slot's weight, count range and chance from the client to the server and
 * applies them to the sender's open loot editor. On the server thread, the handler ignores
 * non-admin senders and does nothing unless the open menu is a LootEditorMenu.
 */
package com.cynemex.network;

import com.cynemex.menu.LootEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: changes one template slot's weight / count range / chance. Admin-only. */
public record SetLootMetaPacket(int slot, int weight, int min, int max, float chance) {

    /**
     * Four ints then a float; decode reads them in this same order.
     */
    public static void encode(SetLootMetaPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.slot());
        buf.m_130130_(pkt.weight());
        buf.m_130130_(pkt.min());
        buf.m_130130_(pkt.max());
        buf.writeFloat(pkt.chance());
    }

    public static SetLootMetaPacket decode(FriendlyByteBuf buf) {
        return new SetLootMetaPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.readFloat());
    }

    public static void handle(SetLootMetaPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!CaravanNetwork.isAdmin(sender)) return;
            // If the editor has already closed, the open menu no longer matches and the packet is
            // dropped.
            if (sender.f_36096_ instanceof LootEditorMenu menu) {
                menu.setMeta(pkt.slot(), pkt.weight(), pkt.min(), pkt.max(), pkt.chance());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
