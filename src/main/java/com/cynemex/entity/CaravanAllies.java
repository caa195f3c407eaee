package com.cynemex.entity;

import com.cynemex.Cynemex;
import com.cynemex.config.ConfigManager;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Lets the player's other owned mobs join a fight when the player strikes something.
 */
public final class CaravanAllies {
    private CaravanAllies() {}

    /**
     * The owner just struck {@code victim} - send the owner's other owned mobs at the same target.
     */
    public static void orderAssist(Player owner, LivingEntity victim) {
        // With the option off no mob is ever sent, whoever the owner or victim is.
        if (!ConfigManager.get().guards.alliesAssistOwner) {
            return;
        }
        if (!(owner.m_9236_() instanceof ServerLevel level) || owner.m_5833_()) {
            return;
        }
        double radius = ConfigManager.get().guards.allyAssistRadius;
        AABB box = owner.m_20191_().m_82400_(radius);

        // The victim itself and caravan members are never recruited, even when the owner owns
        // them.
        for (Mob ally : level.m_6443_(Mob.class, box, mob ->
                mob.m_6084_()
                        && mob != victim
                        && !CaravanGuards.isCaravanMember(mob))) {
            // ownerOf may return null, and equals(null) is false, so mobs with no readable owner
            // are skipped.
            if (!owner.m_20148_().equals(ownerOf(ally))) {
                continue;
            }
            // Already fighting a live target? Leave it alone.
            LivingEntity current = ally.m_5448_();
            if (current != null && current.m_6084_()) {
                continue;
            }
            // A live current target is never replaced, so repeated strikes do not pull an ally off
            // its own fight.
            ally.m_6710_(victim);
            ally.m_6703_(victim);
        }
    }

    /**
     * The UUID of an entity's owner.
     *
     * <p>Uses {@link OwnableEntity} where available; otherwise tries the owner getters listed in
     * {@link #OWNER_GETTERS} by reflection.
     *
     * @return the owner, or {@code null} when none could be found
     */
    @Nullable
    public static UUID ownerOf(Entity entity) {
        // An OwnableEntity's answer is final, even when null; reflection is only tried for other
        // entities.
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_21805_();
        }
        // getDeclaredMethod only looks at the class itself, so walk up the hierarchy.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            for (String getter : OWNER_GETTERS) {
                try {
                    // Each class tries every name before its superclass is searched, so a subclass
                    // method wins.
                    Method method = type.getDeclaredMethod(getter);
                    method.setAccessible(true);
                    Object result = method.invoke(entity);
                    // A null result, an empty Optional or another type does not stop the search;
                    // the next name or superclass is tried.
                    if (result instanceof UUID uuid) {
                        return uuid;
                    }
                    if (result instanceof Optional<?> optional
                            && optional.orElse(null) instanceof UUID uuid) {
                        return uuid;
                    }
                } catch (NoSuchMethodException expected) {
                    // not this class's, try the next
                } catch (ReflectiveOperationException | RuntimeException odd) {
                    // Any other failure, such as the getter throwing, ends the whole search with
                    // null instead of trying the remaining names.
                    Cynemex.LOGGER.debug("Could not read the owner of {}", entity.m_6095_(), odd);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Method names that may return an owner UUID, directly or as an {@link Optional}.
     */
    private static final String[] OWNER_GETTERS = {"getOwnerUUID", "getOwnerId", "getOwnerUUIDOptional"};
}
