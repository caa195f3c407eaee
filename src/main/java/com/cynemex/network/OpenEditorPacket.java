/*
 * Carries a request to open an editor from the client to the server as a type code and a text id.
 * The handler runs on the server thread and drops the request unless the sender passes
 * CaravanNetwork.isAdmin, then dispatches on the type code. For TYPE_LOOT it looks up the tier and
 * opens LootEditorMenu, then pushes that menu's metadata in a second packet. For TYPE_KIT it
 * parses the id as an index into the configured kits and opens KitEditorMenu.
 */
package com.cynemex.network;

import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.LootTierDef;
import com.cynemex.menu.KitEditorMenu;
import com.cynemex.menu.LootEditorMenu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Client -> server: opens the loot-tier editor for a tier id, or the kit editor for a kit index
 * sent as text. Admin-only.
 */
public record OpenEditorPacket(int type, String id) {

    /**
     * Type codes carried in the packet; handle ignores any other value.
     */
    public static final int TYPE_LOOT = 0;
    public static final int TYPE_KIT = 1;

    /**
     * Field order and the 256-character limit must match decode exactly, or the id is misread.
     */
    public static void encode(OpenEditorPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.type());
        buf.m_130072_(pkt.id(), 256);
    }

    public static OpenEditorPacket decode(FriendlyByteBuf buf) {
        return new OpenEditorPacket(buf.m_130242_(), buf.m_130136_(256));
    }

    public static void handle(OpenEditorPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!CaravanNetwork.isAdmin(sender)) return;
            if (pkt.type() == TYPE_LOOT) {
                openLootEditor(sender, pkt.id());
            } else if (pkt.type() == TYPE_KIT) {
                openKitEditor(sender, pkt.id());
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    private static void openLootEditor(ServerPlayer player, String id) {
        LootTierDef tier = ConfigManager.tier(id);
        // An unknown tier id is reported to the player in red, and nothing opens.
        if (tier == null) {
            player.m_213846_(
                    Component.m_237110_("cynemex.config.no_tier", id).m_130940_(ChatFormatting.RED));
            return;
        }
        // The extra-data writer sends the tier id to the client, so the client-side menu is built
        // for the same tier.
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (windowId, inv, p) -> new LootEditorMenu(windowId, inv, id, true),
                Component.m_237110_("cynemex.gui.loot_editor", tier.label())),
                b -> b.m_130072_(id, 256));
        // Once the screen is open, the player's current menu is the new LootEditorMenu, and its
        // metadata is sent separately.
        if (player.f_36096_ instanceof LootEditorMenu menu) {
            CaravanNetwork.toPlayer(player, LootMetaPacket.of(menu));
        }
    }

    private static void openKitEditor(ServerPlayer player, String rawIndex) {
        int index;
        try {
            // A non-numeric id such as "abc" is dropped without any message.
            index = Integer.parseInt(rawIndex);
        } catch (NumberFormatException e) {
            return;
        }
        List<GuardKit> kits = ConfigManager.get().guards.kits;
        // With three configured kits, only "0" to "2" open anything.
        if (index < 0 || index >= kits.size()) return;
        GuardKit kit = kits.get(index);
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (windowId, inv, p) -> new KitEditorMenu(windowId, inv, index, true),
                Component.m_237110_("cynemex.gui.kit_editor", kit.name)),
                b -> b.m_130130_(index));
    }
}
