// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.LookControl), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward what it was told to look at. */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0f, mob.m_8132_()); }
    /** setLookAt */
    public void m_24960_(Entity entity, float yMaxRot, float xMaxRot) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMaxRot, xMaxRot);
    }
    /** setLookAt */
    public void m_24950_(double x, double y, double z, float yMaxRot, float xMaxRot) {
        wantedX = x; wantedY = y; wantedZ = z;
        lookAtCooldown = 2;
    }

    /** tick */
    public void m_8128_() {
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dy = wantedY - mob.m_20188_();
        if (dx * dx + dz * dz < 1.0E-6) return;
        mob.m_5616_(MoveControl.wrapDegrees((float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f));
        mob.m_146926_((float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875));
    }
}
