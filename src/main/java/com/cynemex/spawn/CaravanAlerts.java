/*
 * Sends mod-prefixed chat alerts to online players who have not muted them, and keeps each
 * player's mute flag in a nested compound tag under the player's persistent data. For each unmuted
 * player, departure sends a departure line, then one follow-up line, then plays a sound. If the
 * player is in the same level and coordinates are enabled, the follow-up gives distance and a
 * compass word; if the player is in another level, it names that level's dimension path. compass
 * turns the horizontal offset to a point into one of eight translated direction words.
 */
package com.cynemex.spawn;

import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Chat announcements about cynemex to players, with bearing and distance, and a per-player mute toggle.
 */
public final class CaravanAlerts {
    private static final String TAG = "CaravanAlerts";
    private static final String KEY = "Muted";

    private CaravanAlerts() {}

    /** The per-player preferences, stored where they survive death. */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag cynemex = tag.m_128469_(TAG);
        // A compound read under a missing key is a fresh, detached tag, so both levels are put
        // back here; otherwise a later write to the returned tag would be lost.
        if (!tag.m_128441_(TAG)) tag.m_128365_(TAG, cynemex);
        if (!player.getPersistentData().m_128441_("PlayerPersisted")) {
            player.getPersistentData().m_128365_("PlayerPersisted", tag);
        }
        return cynemex;
    }

    public static boolean isMuted(ServerPlayer player) {
        return persisted(player).m_128471_(KEY);
    }

    /** @return the new mute state */
    public static boolean toggle(ServerPlayer player) {
        boolean muted = !isMuted(player);
        persisted(player).m_128379_(KEY, muted);
        return muted;
    }

    /** Announce a departure to every player who wants to know, with bearing and distance if they're nearby. */
    public static void departure(MinecraftServer server, ServerLevel level, Component name, Vec3 pos, CaravanType type) {
        Component kind = type == null ? Component.m_237119_() : type.label();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isMuted(player)) continue;

            // The convoy wording is used only for types with more than one wagon; a null type or a
            // single wagon gets the plain line with an empty kind.
            Component line = type != null && type.wagonCount > 1
                ? Component.m_237110_("cynemex.alert.departed_convoy", name, kind, type.wagonCount)
                : Component.m_237110_("cynemex.alert.departed", name, kind);
            player.m_213846_(Component.m_237115_("cynemex.prefix").m_7220_(line));

            // With coordinates disabled, a same-level player gets no second line, because the else
            // branch only catches players in other levels.
            if (player.m_9236_() == level && ConfigManager.get().notifications.includeCoordinates) {
                // The squared distance is rooted and rounded, so an offset of 30, 0, 40 blocks
                // gives 50.
                long distance = Math.round(Math.sqrt(player.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_)));
                Component direction = compass(player, pos);
                player.m_213846_(Component.m_237110_("cynemex.alert.bearing", distance, direction)
                    .m_130940_(ChatFormatting.GRAY));
            } else if (player.m_9236_() != level) {
                player.m_213846_(Component.m_237110_("cynemex.alert.elsewhere", level.m_46472_().m_135782_().m_135815_())
                    .m_130940_(ChatFormatting.DARK_GRAY));
            }

            player.m_6330_(SoundEvents.f_12210_.m_203334_(), SoundSource.NEUTRAL, 0.5f, 1.4f);
        }
    }

    /** Broadcast to everyone who hasn't muted us. */
    public static void broadcast(MinecraftServer server, Component message) {
        // The prefixed line is built once and sent unchanged to every unmuted player.
        Component line = Component.m_237115_("cynemex.prefix").m_7220_(message);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!isMuted(player)) player.m_213846_(line);
        }
    }

    /** The compass direction from the player towards a point, as a translated word. */
    public static Component compass(ServerPlayer player, Vec3 pos) {
        double dx = pos.f_82479_ - player.m_20185_();
        double dz = pos.f_82481_ - player.m_20189_();
        // Minecraft's south is +z, west is -x; angle 0 is north.
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        if (degrees < 0) degrees += 360.0;
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        // The modulo folds a rounded 8 back to north, so 350 degrees gives 7.78, rounds to 8 and
        // becomes index 0.
        int index = (int) Math.round(degrees / 45.0) % 8;
        return Component.m_237115_("cynemex.compass." + names[index]);
    }
}
