/*
 * Picks an attack target for a guard tied to one wagon by UUID. m_8036_ throttles scanning with a
 * cooldown and stores findTarget's result in candidate. m_8056_ then hands that candidate to
 * f_26135_.m_6710_ before the inherited logic, so it relies on m_8036_ having run first.
 * findTarget tries three sources in order: the wagon's recorded threats, then the guard's own
 * attacker (which it records on the wagon), then, if config allows, the nearest player. Each
 * choice must pass isAcceptable and lie within the defend radius of the wagon.
 */
package com.cynemex.entity.goal;

import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.WagonEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Target goal for a guard: goes after the wagon's flagged threats near the wagon, else the guard's
 * own attacker, and optionally any player that comes close to the caravan.
 */
public class CaravanRetaliateGoal extends TargetGoal {

    private final UUID wagonId;
    private LivingEntity candidate;
    private int scanCooldown;

    public CaravanRetaliateGoal(Mob guard, UUID wagonId) {
        super(guard, false, false);
        this.wagonId = wagonId;
    }

    @Override
    public boolean m_8036_() {
        // Scans at most once per 11 calls: a scan sets the cooldown to 10, and the next 10 calls
        // only count it down and return false.
        if (scanCooldown > 0) {
            scanCooldown--;
            return false;
        }
        scanCooldown = 10;
        candidate = findTarget();
        return candidate != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(candidate);
        super.m_8056_();
    }

    /** Resolves the best threat near the wagon, registering the guard's direct attacker. */
    @Nullable
    private LivingEntity findTarget() {
        if (!(f_26135_.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        WagonEntity wagon = CaravanGuards.findWagon(level, wagonId);
        if (wagon == null) {
            return null;
        }
        double defend = ConfigManager.get().guards.defendRadius;

        // Threats the wagon has already flagged; the closest one wins.
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (UUID id : wagon.activeThreats()) {
            if (!(level.m_8791_(id) instanceof LivingEntity living) || !isAcceptable(living) || !isNearWagon(living, wagon, defend)) {
                continue;
            }
            // Among flagged threats the one nearest the guard wins, ranked by m_20280_.
            double distance = f_26135_.m_20280_(living);
            if (distance < bestDistance) {
                best = living;
                bestDistance = distance;
            }
        }

        // Direct attacker on this guard.
        if (best == null) {
            LivingEntity attacker = f_26135_.m_21188_();
            if (isAcceptable(attacker) && isNearWagon(attacker, wagon, defend)) {
                // Recording the attacker on the wagon lets every goal reading this wagon's
                // activeThreats pick it up from its next scan on.
                wagon.addThreat(attacker);
                best = attacker;
            }
        }

        // Optional hostile-on-sight around the whole caravan.
        if (best == null && ConfigManager.get().guards.hostileOnSight) {
            // The search uses aggroRadius around the guard, but a found player is still dropped
            // unless it is also within the defend radius of the wagon.
            Player player = level.m_45930_(f_26135_, ConfigManager.get().guards.aggroRadius);
            if (isAcceptable(player) && isNearWagon(player, wagon, defend)) {
                best = player;
            }
        }

        return best;
    }

    private static boolean isNearWagon(@Nullable LivingEntity entity, WagonEntity wagon, double radius) {
        // Compares against radius squared, so a defend radius of 16 accepts an m_20280_ value up
        // to 256.
        return entity != null && entity.m_20280_(wagon) <= radius * radius;
    }

    private boolean isAcceptable(@Nullable LivingEntity entity) {
        // Rejects null, f_26135_ itself, and entities failing m_6084_ or passing m_213877_; later
        // checks drop any WagonEntity, caravan members, players matching m_7500_ or m_5833_, and
        // anything in another level.
        if (entity == null || entity == f_26135_ || !entity.m_6084_() || entity.m_213877_()) {
            return false;
        }
        if (entity instanceof WagonEntity || CaravanGuards.isCaravanMember(entity)) {
            return false;
        }
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return entity.m_9236_() == f_26135_.m_9236_();
    }
}
