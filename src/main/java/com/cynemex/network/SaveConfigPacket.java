/*
 * Moves the whole config JSON from the client to the server and applies it there. On the server
 * thread, the handler logs and drops saves from non-admin senders. It then parses the text with
 * ConfigManager.fromJson. On success it installs the settings, resets guard warnings and writes
 * the file, telling the sender in green or red whether the write worked.
 */
package com.cynemex.network;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries the whole edited config as JSON from the client GUI to the server, which parses,
 * installs and writes it to disk. Only operators may save.
 */
public record SaveConfigPacket(String json) {

    /** Maximum length of the JSON text, in characters. */
    private static final int MAX_LENGTH = 262144;

    /**
     * Both directions use MAX_LENGTH, so text longer than that cannot pass through.
     */
    public static void encode(SaveConfigPacket pkt, FriendlyByteBuf buf) {
        buf.m_130072_(pkt.json(), MAX_LENGTH);
    }

    public static SaveConfigPacket decode(FriendlyByteBuf buf) {
        return new SaveConfigPacket(buf.m_130136_(MAX_LENGTH));
    }

    public static void handle(SaveConfigPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!CaravanNetwork.isAdmin(sender)) {
                // With a null sender, the log names "an unknown client" instead.
                Cynemex.LOGGER.warn("Rejected a caravan config save from {} - not an operator.",
                        sender == null ? "an unknown client" : sender.m_36316_().getName());
                return;
            }
            CaravanSettings settings = ConfigManager.fromJson(pkt.json());
            // A null result means the JSON did not parse; the running config is left as it was.
            if (settings == null) {
                sender.m_213846_(
                        Component.m_237115_("cynemex.config.save_failed").m_130940_(ChatFormatting.RED));
                return;
            }
            // The settings are installed in memory before the write, so a failed write still
            // leaves them active while the sender is told the save failed.
            ConfigManager.set(settings);
            CaravanGuards.resetWarnings();
            boolean written = ConfigManager.save();
            sender.m_213846_(written
                    ? Component.m_237115_("cynemex.config.saved").m_130940_(ChatFormatting.GREEN)
                    : Component.m_237115_("cynemex.config.save_failed").m_130940_(ChatFormatting.RED));
        });
        ctx.get().setPacketHandled(true);
    }
}
