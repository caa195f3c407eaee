package com.cynemex.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Player-facing action-bar messages built from translation keys.
 */
public final class CaravanMessages {
    /** How many blocks away another player hears our news from. */
    private static final double NEARBY = 48.0;

    private CaravanMessages() {}

    /**
     * A message across the bottom of the screen.
     *
     * @param colour colour the translated text
     * @param args   arguments interpolated into the translation
     */
    public static void actionBar(ServerPlayer player, String key, ChatFormatting colour, Object... args) {
        player.m_5661_(Component.m_237110_(key, args).m_130940_(colour), true);
    }

    /**
     * The same action-bar message, sent to every player within {@link #NEARBY} blocks of
     * {@code around}.
     */
    public static void broadcastNearby(ServerLevel level, Entity around, String key, ChatFormatting colour, Object... args) {
        // The message is built once and shared by every recipient.
        Component message = Component.m_237110_(key, args).m_130940_(colour);
        // Squared distances avoid a square root per player; 48 blocks gives 2304.
        double radiusSqr = NEARBY * NEARBY;
        for (ServerPlayer player : level.m_6907_()) {
            // A player exactly 48 blocks away still receives the message.
            if (player.m_20280_(around) <= radiusSqr) {
                player.m_5661_(message, true);
            }
        }
    }
}
