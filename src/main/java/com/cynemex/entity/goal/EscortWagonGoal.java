package com.cynemex.entity.goal;

import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.WagonEntity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a guard next to its wagon. With formation enabled each guard heads for its own slot (see
 * {@link CaravanGuards#slotOf}) so they ring the wagon rather than all stacking onto it. Guards keep
 * looking at the wagon, drop out to chase whatever they are targeting, and snap back to the wagon
 * if they are ever stranded.
 */
public class EscortWagonGoal extends Goal {

    private final Mob guard;
    private final UUID wagonId;
    private WagonEntity wagon;
    private int repathCooldown;

    public EscortWagonGoal(Mob guard, UUID wagonId) {
        this.guard = guard;
        this.wagonId = wagonId;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Nullable
    private WagonEntity resolveWagon() {
        // The cached wagon is reused only while alive; otherwise it is looked up again by id and
        // may come back null.
        if (wagon != null && wagon.m_6084_()) {
            return wagon;
        }
        wagon = CaravanGuards.findWagon(guard.m_9236_(), wagonId);
        return wagon;
    }

    /**
     * Height is ignored so a guard on a ledge above or below the wagon is not treated as far away.
     */
    private double horizontalDistance(WagonEntity target) {
        double dx = target.m_20185_() - guard.m_20185_();
        double dz = target.m_20189_() - guard.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    public boolean m_8036_() {
        WagonEntity target = resolveWagon();
        if (target == null) {
            return false;
        }
        // The distance checks come before the target check so a guard that chased too far is
        // pulled back even while it still has a target.
        double distance = horizontalDistance(target);
        if (distance > ConfigManager.get().guards.teleportDistance) {
            return true; // stranded — this goal snaps us back
        }
        if (distance > ConfigManager.get().guards.defendRadius) {
            return true; // we wandered out chasing something; head home
        }
        if (guard.m_5448_() != null) {
            return false; // busy with a target; leave the guard to its target goal
        }
        if (distance > ConfigManager.get().guards.followDistance) {
            return true;
        }
        // Starts above 2.5 blocks from the slot but keeps going until within 1.5, so the guard
        // does not flip on and off at one edge.
        return ConfigManager.get().guards.holdFormation && distanceToSlot(target) > 2.5;
    }

    private double distanceToSlot(WagonEntity target) {
        Vec3 slot = CaravanGuards.formationTarget(target, CaravanGuards.slotOf(guard),
                Math.max(1, target.getGuards().size()));
        double dx = slot.f_82479_ - guard.m_20185_();
        double dz = slot.f_82481_ - guard.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    public boolean m_8045_() {
        WagonEntity target = resolveWagon();
        if (target == null) {
            return false;
        }
        double distance = horizontalDistance(target);
        if (distance > ConfigManager.get().guards.teleportDistance) {
            return true;
        }
        if (distance > ConfigManager.get().guards.defendRadius) {
            return true;
        }
        if (guard.m_5448_() != null) {
            return false;
        }
        if (ConfigManager.get().guards.holdFormation) {
            return distanceToSlot(target) > 1.5;
        }
        // Without formation the goal starts beyond followDistance and runs until within half of
        // it, e.g. a followDistance of 6 starts beyond 6 and stops at 3.
        return distance > ConfigManager.get().guards.followDistance * 0.5;
    }

    @Override
    public boolean m_183429_() {
        return false;
    }

    @Override
    public void m_8056_() {
        // Zero makes the first tick path at once, since the decrement to -1 is not above zero.
        repathCooldown = 0;
        WagonEntity target = resolveWagon();
        // Returning to the wagon: stop chasing anything once the guard is past the defend radius.
        if (target != null && guard.m_5448_() != null && horizontalDistance(target) > ConfigManager.get().guards.defendRadius) {
            // Clears the target so the guard does not turn back to it, and once back in range the
            // target check no longer makes the goal give way.
            guard.m_6710_(null);
        }
    }

    @Override
    public void m_8041_() {
        // Dropped so the next run looks the wagon up again rather than reusing a stale reference.
        wagon = null;
        guard.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        WagonEntity target = resolveWagon();
        if (target == null) {
            return;
        }

        // Keep looking at the wagon.
        guard.m_21563_().m_24960_(target, 10.0f, guard.m_8132_());

        // Checked before the repath cooldown so a stranded guard is moved back on the very tick it
        // is found.
        if (horizontalDistance(target) > ConfigManager.get().guards.teleportDistance) {
            CaravanGuards.teleportBeside(guard, target);
            return;
        }

        // Repaths on every 10th tick; in between, the existing path is kept.
        if (--repathCooldown > 0) {
            return;
        }
        repathCooldown = 10;

        double speed = ConfigManager.get().guards.followSpeed;
        if (ConfigManager.get().guards.holdFormation) {
            Vec3 slot = CaravanGuards.formationTarget(target, CaravanGuards.slotOf(guard),
                    Math.max(1, target.getGuards().size()));
            guard.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_, speed);
        } else {
            guard.m_21573_().m_5624_(target, speed);
        }
    }
}
