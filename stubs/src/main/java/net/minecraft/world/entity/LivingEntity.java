// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Living-entity stub: hurt runs the Forge attack event, then an armour-only reduction and the
 * health change, then die at zero; each tick runs the AI step and then a ground-hugging move.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private boolean dead;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable private DamageSource lastDamageSource;
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.get(type));
        this.health = m_21233_();
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // --- attributes and health ------------------------------------------------------------------
    /** getAttribute: null if this entity does not have it */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    /** Glue: an attribute's value, or the fallback when the entity lacks it. */
    public double attributeOrGlue(Attribute attribute, double fallback) {
        AttributeInstance instance = attributes.m_22146_(attribute);
        return instance == null ? fallback : instance.m_22135_();
    }

    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth: clamped to 0..max health */
    public void m_21153_(float value) { this.health = Mth.m_14036_(value, 0.0f, m_21233_()); }
    /** getMaxHealth */
    public float m_21233_() { return (float) attributeOrGlue(Attributes.f_22276_, 20.0); }
    /** getArmorValue */
    public int m_21230_() { return Mth.m_14107_(attributeOrGlue(Attributes.f_22284_, 0.0)); }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0f; }
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0f; }
    /** isImmobile */
    protected boolean m_6107_() { return m_21224_(); }
    @Override
    public boolean m_6087_() { return !m_213877_(); }
    @Override
    public boolean m_6094_() { return m_6084_(); }
    /** doPush */
    protected void m_7324_(Entity entity) {}

    // --- rotation -------------------------------------------------------------------------------
    @Override
    public void m_5616_(float yaw) { this.f_20885_ = yaw; }
    @Override
    public void m_5618_(float yaw) { this.f_20883_ = yaw; }

    // --- equipment ------------------------------------------------------------------------------
    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** getEquipmentSlotForItem: armour by its kind, a shield in the off hand, anything else in the main hand */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // The real method asks the item for its slot, since armour and other wearables report
        // their own; this stub goes only by the registry path, so a wearable whose id lacks these
        // suffixes lands in the main hand.
        if (stack == null || stack.m_41619_()) return EquipmentSlot.MAINHAND;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = key == null ? "" : key.toString();
        path = path.substring(path.indexOf(':') + 1);
        if (path.endsWith("_helmet") || path.endsWith("_head") || path.endsWith("_skull") || path.equals("carved_pumpkin")) return EquipmentSlot.HEAD;
        if (path.endsWith("_chestplate") || path.equals("elytra")) return EquipmentSlot.CHEST;
        if (path.endsWith("_leggings")) return EquipmentSlot.LEGS;
        if (path.endsWith("_boots")) return EquipmentSlot.FEET;
        if (path.equals("shield")) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    // --- damage ---------------------------------------------------------------------------------
    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }
    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }
    /** getLastHurtByMobTimestamp */
    public int m_21213_() { return lastHurtByMobTimestamp; }
    /** setLastHurtMob */
    public void m_21335_(Entity target) { if (target instanceof LivingEntity living) lastHurtMob = living; }

    /**
     * hurt: posts LivingAttackEvent (cancelled: no damage), honours invulnerability, reduces the amount by
     * armour, lowers health, remembers the attacker, and at zero health dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() != null && m_9236_().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_21224_()) return false;
        // Only armour cuts damage here, even for sources the game lets bypass armour; the real
        // hurt also has invulnerability ticks, shields, resistance, enchantment protection,
        // absorption, knockback and Forge's hurt and damage events, none of which happen here.
        float dealt = armourReduced(amount);
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && living != this) {
            m_6703_(living);
            living.m_21335_(this);
        }
        lastDamageSource = source;
        m_21153_(health - dealt);
        if (m_21224_()) {
            m_6667_(source);
        } else {
            m_6677_(source);
        }
        return true;
    }

    private float armourReduced(float amount) {
        double armour = attributeOrGlue(Attributes.f_22284_, 0.0);
        double toughness = attributeOrGlue(Attributes.f_22285_, 0.0);
        if (armour <= 0.0) return amount;
        double effective = Math.max(armour / 5.0, armour - amount / (2.0 + toughness / 4.0));
        effective = Math.min(20.0, effective);
        return (float) (amount * (1.0 - effective / 25.0));
    }

    /** die: posts LivingDeathEvent (cancelled: stays alive at 0 health), then a non-player is removed as killed */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // The real die also drops loot and experience and removes the body only after a death
        // animation; here nothing drops and a non-player leaves at once.
        dead = true;
        // A dead player stays in the level (dead, health 0) until the host respawns it; others leave.
        if (!(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    /** playHurtSound (no sound in the stand-in) */
    protected void m_6677_(DamageSource source) {}
    /** getHurtSound */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    /** getDeathSound */
    @Nullable
    protected SoundEvent m_5592_() { return null; }
    /** getSoundVolume */
    protected float m_6121_() { return 1.0f; }
    /** getDefaultLootTable */
    @Nullable
    protected ResourceLocation m_7582_() { return null; }

    // --- ticking --------------------------------------------------------------------------------
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_213877_()) return;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (!m_6107_() && aiActiveGlue() && m_9236_() != null && !m_9236_().f_46443_) serverAiStepGlue();
        if (aiActiveGlue()) travelGlue();
    }

    /** Glue: whether the entity runs its own AI and movement (a no-AI mob does neither). */
    protected boolean aiActiveGlue() { return true; }
    /** Glue: the AI step (goals, navigation); mobs fill it in. */
    protected void serverAiStepGlue() {}

    /** Glue: applies the delta movement along the ground, then ground friction. */
    protected void travelGlue() {
        if (m_20159_()) return;
        Vec3 motion = m_20184_();
        if (Math.abs(motion.f_82479_) < 0.003 && Math.abs(motion.f_82481_) < 0.003) {
            if (motion.f_82479_ != 0 || motion.f_82481_ != 0) m_20334_(0.0, 0.0, 0.0);
            return;
        }
        double nx = m_20185_() + motion.f_82479_, nz = m_20189_() + motion.f_82481_;
        double ny = m_20186_();
        Level level = m_9236_();
        // Unlike the game's travel, there is no block collision, gravity or jumping: the entity is
        // set straight onto the heightmap top of its new column, and friction is one fixed factor
        // whatever the block.
        if (level != null) ny = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(nx), Mth.m_14107_(nz));
        m_6034_(nx, ny, nz);
        m_6853_(true);
        m_20334_(motion.f_82479_ * 0.546, 0.0, motion.f_82481_ * 0.546);
        f_19812_ = false;
    }

    // --- saving ---------------------------------------------------------------------------------
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // This tag layout is the stub's own; the game writes attributes as a list with modifiers
        // and hand and armour items as lists, so the two layouts are not interchangeable.
        CompoundTag attrs = new CompoundTag();
        for (AttributeInstance instance : attributes.instancesGlue()) {
            attrs.m_128347_(instance.m_22099_().m_22087_(), instance.m_22115_());
        }
        tag.m_128365_("Attributes", attrs);
        tag.m_128347_("Health", health);
        CompoundTag items = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet()) {
            if (!e.getValue().m_41619_()) items.m_128365_(e.getKey().m_20751_(), e.getValue().m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Equipment", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Attributes")) {
            CompoundTag attrs = tag.m_128469_("Attributes");
            for (AttributeInstance instance : attributes.instancesGlue()) {
                String key = instance.m_22099_().m_22087_();
                if (attrs.m_128441_(key)) instance.m_22100_(attrs.m_128459_(key));
            }
        }
        if (tag.m_128441_("Health")) m_21153_((float) tag.m_128459_("Health"));
        if (tag.m_128441_("Equipment")) {
            CompoundTag items = tag.m_128469_("Equipment");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (items.m_128441_(slot.m_20751_())) m_8061_(slot, ItemStack.m_41712_(items.m_128469_(slot.m_20751_())));
            }
        }
    }
}
