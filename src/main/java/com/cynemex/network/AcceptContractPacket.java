/*
 * Carries a job-accept request from the client to the server. The handler checks the sender and
 * looks up the MerchantMasterEntity by UUID in the sender's level. It then passes the request to
 * EscortJobs.accept. The type id is limited to 64 characters on both write and read.
 */
package com.cynemex.network;

import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.quest.EscortJobs;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: accept the named job from a specific MerchantMaster. */
public record AcceptContractPacket(UUID masterId, String typeId) {

    public static void encode(AcceptContractPacket p, FriendlyByteBuf buf) {
        buf.m_130077_(p.masterId);
        buf.m_130072_(p.typeId, 64);
    }

    public static AcceptContractPacket decode(FriendlyByteBuf buf) {
        return new AcceptContractPacket(buf.m_130259_(), buf.m_130136_(64));
    }

    public static void handle(AcceptContractPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread. Each failed check returns silently, so a stale or wrong
        // masterId simply does nothing.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            if (!(sender.m_9236_() instanceof ServerLevel level)) return;
            var entity = level.m_8791_(msg.masterId);
            if (!(entity instanceof MerchantMasterEntity master)) return;
            if (sender.m_20280_(master) > 64) return; // must be near the master to accept
            EscortJobs.accept(sender, msg.masterId, msg.typeId);
        });
        ctx.get().setPacketHandled(true);
    }
}
