package com.cynemex.client.gui;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.network.LootMetaPacket;
import com.cynemex.network.OpenContractsPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handlers for the config-editor flow, kept apart so the client-only
 * {@link CaravanConfigScreen} is only referenced from here.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientConfigHooks {
    /**
     * Static handlers only; never instantiated.
     */
    private ClientConfigHooks() {}

    /** Opens the config screen for the given settings JSON; does nothing if it can't be parsed. */
    public static void openConfigScreen(String json) {
        CaravanSettings settings = ConfigManager.fromJson(json);
        if (settings == null) return;
        // The screen edits this freshly parsed object, so changes reach the server only through
        // the packets the screen sends.
        Minecraft.m_91087_().m_91152_(new CaravanConfigScreen(settings));
    }

    /** Opens the merchant contract screen. */
    public static void openContracts(OpenContractsPacket packet) {
        Minecraft.m_91087_().m_91152_(new ContractScreen(packet));
    }

    /** Passes loot metadata to the open loot editor, if one is showing. */
    public static void applyLootMeta(LootMetaPacket packet) {
        // Metadata arriving while another screen is showing is dropped, not queued.
        if (Minecraft.m_91087_().f_91080_ instanceof LootEditorScreen lootEditor) {
            lootEditor.applyMeta(packet);
        }
    }
}
