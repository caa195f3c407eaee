/*
 * Owns the single SimpleChannel used by the mod's packets, registers its seven message types and
 * wraps sending to one player or to the server. register must run before any send. Both sides must
 * register the same classes in the same order, because each id comes from that order.
 */
package com.cynemex.network;

import com.cynemex.Cynemex;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Network channel, packet registration and send helpers. */
public final class CaravanNetwork {

    private static final String PROTOCOL = "2";
    /**
     * The channel accepts a peer only if it reports the same PROTOCOL string, "2".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Cynemex.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /** The permission level the admin commands, packets and editor menus require. */
    public static final int ADMIN_PERMISSION = 2;

    private CaravanNetwork() {}

    public static void register() {
        // Ids are assigned 0 to 6 in call order, so inserting a packet in the middle shifts every
        // later id.
        int id = 0;
        CHANNEL.messageBuilder(OpenConfigPacket.class, id++)
                .encoder(OpenConfigPacket::encode).decoder(OpenConfigPacket::decode)
                .consumerMainThread(OpenConfigPacket::handle).add();
        CHANNEL.messageBuilder(SaveConfigPacket.class, id++)
                .encoder(SaveConfigPacket::encode).decoder(SaveConfigPacket::decode)
                .consumerMainThread(SaveConfigPacket::handle).add();
        CHANNEL.messageBuilder(OpenEditorPacket.class, id++)
                .encoder(OpenEditorPacket::encode).decoder(OpenEditorPacket::decode)
                .consumerMainThread(OpenEditorPacket::handle).add();
        CHANNEL.messageBuilder(LootMetaPacket.class, id++)
                .encoder(LootMetaPacket::encode).decoder(LootMetaPacket::decode)
                .consumerMainThread(LootMetaPacket::handle).add();
        CHANNEL.messageBuilder(OpenContractsPacket.class, id++)
                .encoder(OpenContractsPacket::encode).decoder(OpenContractsPacket::decode)
                .consumerMainThread(OpenContractsPacket::handle).add();
        CHANNEL.messageBuilder(AcceptContractPacket.class, id++)
                .encoder(AcceptContractPacket::encode).decoder(AcceptContractPacket::decode)
                .consumerMainThread(AcceptContractPacket::handle).add();
        // The last registration takes id 6 without incrementing, so a packet added after it must
        // not reuse that value.
        CHANNEL.messageBuilder(SetLootMetaPacket.class, id)
                .encoder(SetLootMetaPacket::encode).decoder(SetLootMetaPacket::decode)
                .consumerMainThread(SetLootMetaPacket::handle).add();
    }

    public static void toPlayer(ServerPlayer player, Object msg) {
        // Sends only to that one player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    /** True if the player has permission level 2 or higher. */
    public static boolean isAdmin(ServerPlayer player) {
        // A null player is never treated as an admin.
        return player != null && player.m_20310_(ADMIN_PERMISSION);
    }
}
