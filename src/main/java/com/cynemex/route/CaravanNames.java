package com.cynemex.route;

import com.cynemex.config.ConfigManager;

import java.util.List;

import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Chooses the name given to a freshly spawned caravan.
 *
 * <p>When the config allows it and the route has a non-blank name, the route's
 * name is used. Otherwise a random entry is drawn from the configured name list,
 * or an empty string if that list is empty.
 */
public final class CaravanNames {

    private CaravanNames() {}

    public static String pick(@Nullable CaravanRoute route, RandomSource random) {
        // A null route, naming disabled, or a blank route name all fall through to the configured
        // pool.
        if (route != null
                && ConfigManager.get().naming.useRouteName
                && !route.name().isBlank()) {
            return route.name();
        }
        List<String> pool = ConfigManager.get().naming.names;
        if (pool.isEmpty()) {
            return "";
        }
        // The pool is non-empty here, so the index drawn is in [0, size).
        return pool.get(random.m_188503_(pool.size()));
    }
}
