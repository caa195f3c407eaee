// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.PathNavigation), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The stand-in's path: a straight line to the target point (or entity) along the ground. Each tick while
 * it has a target it asks the move control for one step; it is done once the mob stands there.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 targetPos;
    @Nullable private Entity targetEntity;
    private double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /** setCanFloat */
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }

    /** moveTo: heads for the point; true when a path was made */
    public boolean m_26519_(double x, double y, double z, double speed) {
        if (!Double.isFinite(x) || !Double.isFinite(z)) return false;
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        speedModifier = speed;
        if (arrived()) targetPos = null;
        return true;
    }

    /** moveTo: follows the entity */
    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        targetEntity = entity;
        targetPos = entity.m_20182_();
        speedModifier = speed;
        if (arrived()) { targetPos = null; targetEntity = null; }
        return true;
    }

    /** isDone */
    public boolean m_26571_() { return targetPos == null; }
    /** stop */
    public void m_26573_() { targetPos = null; targetEntity = null; }

    private boolean arrived() {
        double dx = targetPos.f_82479_ - mob.m_20185_(), dz = targetPos.f_82481_ - mob.m_20189_();
        double reach = targetEntity != null ? (mob.m_20205_() + targetEntity.m_20205_()) / 2.0 + 0.5 : 0.5;
        return dx * dx + dz * dz <= reach * reach;
    }

    /** Glue: one navigation tick (the mob's AI step calls it). */
    public void tickGlue() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) { m_26573_(); return; }
            targetPos = targetEntity.m_20182_();
        }
        if (arrived()) { m_26573_(); return; }
        mob.m_21566_().m_6849_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, speedModifier);
    }
}
