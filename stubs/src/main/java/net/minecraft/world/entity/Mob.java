// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Mob), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Mob stub that adds goal and target selectors, navigation, controls, a target, drop chances and
 * no-AI and persistence flags to the living entity, and runs them in that order in the AI step.
 */
public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    /** xpReward */
    protected int f_21364_;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final PathNavigation navigation;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = m_6037_(level);
        for (EquipmentSlot slot : EquipmentSlot.values()) dropChances.put(slot, 0.085f);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** registerGoals */
    protected void m_8099_() {}
    /** createNavigation */
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** getMoveControl */
    public MoveControl m_21566_() { return moveControl; }
    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }
    /** getMaxHeadXRot */
    public int m_8132_() { return 40; }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() { return target; }
    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    /** setPersistenceRequired */
    public void m_21530_() { this.persistenceRequired = true; }
    /** requiresCustomPersistence */
    public boolean m_8023_() { return false; }
    /** removeWhenFarAway */
    public boolean m_6785_(double distance) { return true; }
    /** setNoAi */
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** canBeLeashed */
    public boolean m_6573_(Player player) { return !m_20160_(); }
    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** finalizeSpawn: sets up a freshly spawned mob; returns the group data to share */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // The real finalizeSpawn also adds a random follow-range bonus and may make the mob
        // left-handed; this stub only passes the group data through.
        return groupData;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }
    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Glue: a melee hit with the mob's attack damage (doHurtTarget). */
    public boolean doHurtTargetGlue(Entity target) {
        float damage = (float) attributeOrGlue(Attributes.f_22281_, 1.0);
        boolean hit = target.m_6469_(m_9236_().m_269111_().mobAttack(this), damage);
        if (hit) m_21335_(target);
        return hit;
    }

    @Override
    protected boolean aiActiveGlue() { return !noAi; }

    @Override
    protected void serverAiStepGlue() {
        f_21346_.tickGlue();
        f_21345_.tickGlue();
        navigation.tickGlue();
        moveControl.m_8126_();
        lookControl.m_8128_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
        // Drop chances go into one compound keyed by slot name, where the real class writes
        // ArmorDropChances and HandDropChances lists; NoAI is also written when false, which the
        // game skips.
        CompoundTag chances = new CompoundTag();
        dropChances.forEach((slot, chance) -> chances.m_128347_(slot.m_20751_(), chance));
        tag.m_128365_("DropChances", chances);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("PersistenceRequired")) persistenceRequired = tag.m_128471_("PersistenceRequired");
        if (tag.m_128441_("NoAI")) noAi = tag.m_128471_("NoAI");
        if (tag.m_128441_("DropChances")) {
            CompoundTag chances = tag.m_128469_("DropChances");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (chances.m_128441_(slot.m_20751_())) dropChances.put(slot, (float) chances.m_128459_(slot.m_20751_()));
            }
        }
    }
}
