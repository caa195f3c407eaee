// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.MoveControl), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Moves the mob one step toward the wanted position: movement speed x speed modifier blocks per tick in a
 * straight line (as delta movement, applied by the entity's travel along the ground), facing its way.
 * A mob riding something steers its vehicle instead.
 */
public class MoveControl {
    public enum Operation { WAIT, MOVE_TO }

    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    static float wrapDegrees(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    /** tick */
    public void m_8126_() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        Entity mover = mob.m_20202_() instanceof LivingEntity vehicle ? vehicle : mob;
        double dx = wantedX - mover.m_20185_(), dz = wantedZ - mover.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) return;
        double speed = mob.attributeOrGlue(Attributes.f_22279_, 0.25) * speedModifier;
        if (mover != mob && mover instanceof LivingEntity living) {
            speed = living.attributeOrGlue(Attributes.f_22279_, speed) * speedModifier;
        }
        double step = Math.min(speed, dist);
        Vec3 old = mover.m_20184_();
        mover.m_20256_(new Vec3(dx / dist * step, old.f_82480_, dz / dist * step));
        float yaw = wrapDegrees((float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f);
        for (Entity e : new Entity[]{mover, mob}) {
            e.m_146922_(yaw);
            e.m_5618_(yaw);
            e.m_5616_(yaw);
        }
    }
}
