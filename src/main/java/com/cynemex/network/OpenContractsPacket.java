/*
 * Sends a Merchant Master's title, currency name and job offers to the client, which opens the
 * contract menu with them. of takes the UUID and title from the entity. encode writes the fields
 * in a fixed order with length limits, and decode reads them in that same order. A change to
 * either one must be mirrored in the other.
 */
package com.cynemex.network;

import com.cynemex.client.gui.ClientConfigHooks;
import com.cynemex.entity.MerchantMasterEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: open the Merchant Master contract menu with the offer list. */
public record OpenContractsPacket(UUID masterId, String title, String currency, List<Offer> offers) {

    /** One job offer. */
    public record Offer(String typeId, String displayName, String colour, int reward, int deposit, long cooldown,
            boolean affordable) {}

    public static OpenContractsPacket of(MerchantMasterEntity master, String currency, List<Offer> offers) {
        return new OpenContractsPacket(master.m_20148_(), master.getTitle(), currency, offers);
    }

    public static void encode(OpenContractsPacket p, FriendlyByteBuf buf) {
        buf.m_130077_(p.masterId);
        buf.m_130072_(p.title, 128);
        buf.m_130072_(p.currency, 128);
        // The offer count comes first, so decode can size its list and its loop.
        buf.m_130130_(p.offers.size());
        for (Offer o : p.offers) {
            // Each offer is written as type id and display name (up to 64 characters each), colour
            // (up to 32), then reward, deposit, cooldown and the affordable flag.
            buf.m_130072_(o.typeId, 64);
            buf.m_130072_(o.displayName, 64);
            buf.m_130072_(o.colour, 32);
            buf.m_130130_(o.reward);
            buf.m_130130_(o.deposit);
            buf.m_130103_(o.cooldown);
            buf.writeBoolean(o.affordable);
        }
    }

    public static OpenContractsPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        String title = buf.m_130136_(128);
        String currency = buf.m_130136_(128);
        int n = buf.m_130242_();
        List<Offer> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, which keeps these reads in the order encode
            // wrote them.
            list.add(new Offer(buf.m_130136_(64), buf.m_130136_(64), buf.m_130136_(32), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130258_(), buf.readBoolean()));
        }
        return new OpenContractsPacket(id, title, currency, list);
    }

    public static void handle(OpenContractsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the call only on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientConfigHooks.openContracts(msg)));
        ctx.get().setPacketHandled(true);
    }
}
