// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.target.TargetGoal), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** A goal that picks the mob's target; keeps it while alive, in the same level and within follow range. */
public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;

    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null || !target.m_6084_() || target.m_213877_()) return false;
        if (target.m_9236_() != f_26135_.m_9236_()) return false;
        double range = m_7623_();
        if (f_26135_.m_20280_(target) > range * range) return false;
        return !(target instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** getFollowDistance */
    protected double m_7623_() { return f_26135_.attributeOrGlue(Attributes.f_22277_, 16.0); }

    @Override
    public void m_8056_() {}

    @Override
    public void m_8041_() { f_26135_.m_6710_(null); }

    /** canAttack: a living, attackable entity other than the mob itself */
    protected boolean m_26150_(LivingEntity target) {
        if (target == null || target == f_26135_ || !target.m_6084_()) return false;
        if (target.m_9236_() != f_26135_.m_9236_()) return false;
        return !(target instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }
}
