// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.AbstractHorse), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A rideable horse-like animal: tame flag, owner, saddle. */
public abstract class AbstractHorse extends PathfinderMob implements OwnableEntity {
    private boolean tamed;
    private boolean saddled;
    @Nullable private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** Glue: the vanilla horse attributes. */
    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.JUMP_STRENGTH, 0.7)
                .m_22268_(Attributes.f_22276_, 53.0).m_22268_(Attributes.f_22279_, 0.225);
    }

    @Override
    protected void m_8099_() {
        // Only a FloatGoal is added here, while the game's horse also registers panic, breeding,
        // following, strolling and looking goals.
        f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /** setTamed */
    public void m_30651_(boolean tamed) { this.tamed = tamed; }
    /** equipSaddle (the sound source may be null: no sound) */
    public void m_5853_(@Nullable SoundSource source) { this.saddled = true; }
    /** getOwnerUUID */
    @Override
    @Nullable
    public UUID m_21805_() { return owner; }
    /** setOwnerUUID */
    public void m_30586_(@Nullable UUID owner) { this.owner = owner; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", tamed);
        // The saddle is saved here as a flag named "Saddle", but the game writes the saddle item
        // itself under "SaddleItem".
        tag.m_128379_("Saddle", saddled);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        tamed = tag.m_128471_("Tame");
        saddled = tag.m_128471_("Saddle");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
