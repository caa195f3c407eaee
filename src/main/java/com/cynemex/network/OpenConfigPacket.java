/*
 * Sends a config JSON snapshot to the client, which opens the config screen with it on the main
 * thread. encode and decode both use the same limit of 1 << 18 (262144) characters.
 */
package com.cynemex.network;

import com.cynemex.client.gui.ClientConfigHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: open the config GUI with the given JSON snapshot. */
public record OpenConfigPacket(String json) {

    public static void encode(OpenConfigPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.json, 1 << 18);
    }

    public static OpenConfigPacket decode(FriendlyByteBuf buf) {
        return new OpenConfigPacket(buf.m_130136_(1 << 18));
    }

    public static void handle(OpenConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientConfigHooks.openConfigScreen(msg.json)));
        ctx.get().setPacketHandled(true);
    }
}
