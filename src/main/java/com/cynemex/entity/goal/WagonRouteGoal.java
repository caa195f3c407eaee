package com.cynemex.entity.goal;

import com.cynemex.config.ConfigManager;
import com.cynemex.entity.WagonEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Drives the wagon along its waypoint route. Paths to the current waypoint and advances on arrival.
 *
 * Speed comes from the gap to the wagon ahead ({@link WagonEntity#distanceToWagonAhead}):
 *  - no wagon ahead, or one far away → full speed;
 *  - a wagon somewhat close ahead → ease off to a slower pace;
 *  - a wagon very close ahead → stop and damp the wagon's motion until the gap opens.
 *
 * If the wagon barely moves for a while it is steered straight at the waypoint, and after a longer
 * stint the waypoint is treated as passed.
 */
public class WagonRouteGoal extends Goal {

    /** Ticks of near-zero motion before the move control is pointed straight at the current waypoint. */
    private static final int STUCK_NUDGE_TICKS = 60;
    /** Ticks of near-zero motion before giving up on the current waypoint and moving past it. */
    private static final int STUCK_SKIP_TICKS = 200;

    private final WagonEntity wagon;
    private int repathCooldown;

    private int stuckTicks;
    private double lastX, lastZ;

    public WagonRouteGoal(WagonEntity wagon) {
        this.wagon = wagon;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Same condition as the continue check, so the goal stops as soon as the wagon halts, runs
        // out of waypoints or is no longer under way.
        return wagon.isUnderWay() && !wagon.isStopped() && wagon.currentWaypoint() != null;
    }

    @Override
    public boolean m_8045_() {
        return wagon.isUnderWay() && !wagon.isStopped() && wagon.currentWaypoint() != null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
        stuckTicks = 0;
        // Baseline for the stuck check, so the first tick measures movement from where the goal
        // started.
        lastX = wagon.m_20185_();
        lastZ = wagon.m_20189_();
    }

    @Override
    public void m_8041_() {
        wagon.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        BlockPos target = wagon.currentWaypoint();
        if (target == null) {
            return;
        }

        // Aims at the centre of the waypoint block.
        double tx = target.m_123341_() + 0.5;
        double tz = target.m_123343_() + 0.5;
        double dx = tx - wagon.m_20185_();
        double dz = tz - wagon.m_20189_();
        double arrival = ConfigManager.get().routes.arrivalRadius;
        // Only horizontal distance counts toward arrival; the waypoint's height is ignored.
        if (dx * dx + dz * dz <= arrival * arrival) {
            reachWaypoint();
            return;
        }

        // Convoy spacing: ease off or hold when a wagon is close ahead.
        double gap = wagon.distanceToWagonAhead();
        // A negative gap is treated as no wagon ahead. Under 6.5 blocks the wagon holds and its x
        // and z velocity is scaled by 0.6 each tick.
        if (gap >= 0 && gap < WagonEntity.CONVOY_GAP) {
            wagon.m_21573_().m_26573_();
            // Damp horizontal momentum; yielding to another wagon never counts as being stuck.
            wagon.m_20256_(wagon.m_20184_().m_82542_(0.6, 1.0, 0.6));
            stuckTicks = 0;
            return;
        }
        // From 6.5 up to just under 11.7 blocks the wagon goes at 0.6, otherwise at 1.0. The new
        // speed only takes effect at the next repath.
        double speed = (gap >= 0 && gap < WagonEntity.CONVOY_GAP * 1.8) ? 0.6 : 1.0;

        if (--repathCooldown <= 0) {
            // Paths at most every 20 ticks; reachWaypoint resets this to force a fresh path.
            repathCooldown = 20;
            wagon.m_21573_().m_26519_(tx, target.m_123342_(), tz, speed);
        }

        double movedX = wagon.m_20185_() - lastX;
        double movedZ = wagon.m_20189_() - lastZ;
        lastX = wagon.m_20185_();
        lastZ = wagon.m_20189_();
        // Less than 0.01 blocks of horizontal movement (0.0001 squared) counts as a stuck tick.
        if (movedX * movedX + movedZ * movedZ < 0.0001) {
            stuckTicks++;
        } else {
            stuckTicks = 0;
        }

        // From 60 to 199 stuck ticks the move control is aimed straight at the waypoint every
        // tick; at 200 the waypoint is skipped.
        if (stuckTicks >= STUCK_SKIP_TICKS) {
            reachWaypoint();
        } else if (stuckTicks >= STUCK_NUDGE_TICKS) {
            wagon.m_21566_().m_6849_(tx, target.m_123342_(), tz, 1.0);
        }
    }

    /** Advances past the current waypoint and drops the stale path so the next one is fetched fresh. */
    private void reachWaypoint() {
        wagon.advanceWaypoint();
        // Without the stop the wagon would keep following the old path toward the waypoint it just
        // passed.
        wagon.m_21573_().m_26573_();
        repathCooldown = 0;
        stuckTicks = 0;
    }
}
