// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false);
        /**
         * Only these two reasons exist here and both flags are discarded, while vanilla also has
         * unload and dimension-change reasons and exposes shouldDestroy and shouldSave.
         */
        RemovalReason(boolean destroy, boolean save) { }
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    /** xo, yo, zo: position at the start of the tick */
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /** fallDistance */
    public float f_19789_;
    /** hasImpulse */
    public boolean f_19812_;
    /** tickCount */
    public int f_19797_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;
    private EntityDimensions dimensions;
    private AABB bb;
    /**
     * This starts true in the stub, while a vanilla entity's onGround starts false.
     */
    private boolean onGround = true;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean customNameVisible;
    /**
     * Every entity gets 0.6 here, while vanilla Entity starts at 0 and LivingEntity sets 0.6.
     */
    private float maxUpStep = 0.6f;
    private Component customName;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean addedToWorld;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private UUID pendingVehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.m_20680_() : EntityDimensions.m_20395_(0.6f, 1.8f);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    /** defineSynchedData */
    protected void m_8097_() {}

    // --- identity ---------------------------------------------------------------------------
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    /** Glue: moves the entity to another level (dimension change). */
    public void setLevelGlue(Level level) { this.level = level; }
    /** getId */
    public int m_19879_() { return id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }

    /** Forge: the entity's persistent data compound, saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // --- position and rotation ------------------------------------------------------------
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** getBlockX */
    public int m_146903_() { return Mth.m_14107_(x); }
    /** getBlockZ */
    public int m_146907_() { return Mth.m_14107_(z); }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** getEyeHeight */
    public float m_20192_() { return dimensions.f_20378_ * 0.85f; }
    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
        // Riders move at once here, while vanilla setPos leaves passengers alone and positionRider
        // places them during ticking.
        for (Entity passenger : passengers) passenger.followVehicle();
    }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19854_ = x; this.f_19855_ = y; this.f_19856_ = z;
        m_6034_(x, y, z);
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    /** getYRot */
    public float m_146908_() { return yRot; }
    /** setYRot */
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setXRot */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    /** setYHeadRot */
    public void m_5616_(float yaw) {}
    /** setYBodyRot */
    public void m_5618_(float yaw) {}

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    /** push */
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }
    /** setOnGround */
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    /** setMaxUpStep */
    public void m_274367_(float step) { this.maxUpStep = step; }

    // --- distances ---------------------------------------------------------------------------
    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** distanceToSqr */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    // --- dimensions --------------------------------------------------------------------------
    /** getPose */
    public Pose m_20089_() { return Pose.STANDING; }
    /** getDimensions */
    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.m_20680_() : EntityDimensions.m_20395_(0.6f, 1.8f); }
    /** refreshDimensions */
    public void m_6210_() {
        this.dimensions = m_6972_(m_20089_());
        this.bb = dimensions.m_20393_(x, y, z);
    }
    /** getBoundingBox */
    public AABB m_20191_() { return bb; }
    /** getBbWidth */
    public float m_20205_() { return dimensions.f_20377_; }

    // --- flags -------------------------------------------------------------------------------
    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        // The creative-player exception is left out, while vanilla also lets damage from a
        // creative player through invulnerability.
        return m_213877_() || (invulnerable && !source.m_269533_(DamageTypeTags.f_268738_));
    }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** isPickable */
    public boolean m_6087_() { return false; }
    /** isPushable */
    public boolean m_6094_() { return false; }
    /** getSoundSource */
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    // --- names -------------------------------------------------------------------------------
    /** isCustomNameVisible */
    public boolean m_20151_() { return customNameVisible; }
    /** getName */
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type != null ? type.m_20675_() : "entity.unknown");
    }
    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** sendSystemMessage: a plain entity ignores messages */
    public void m_213846_(Component message) {}

    // --- interaction and damage ----------------------------------------------------------------
    /** interact */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** hurt: plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // --- lifecycle ----------------------------------------------------------------------------
    /** tick */
    public void m_8119_() {
        // Vanilla tick runs baseTick, with fire, water, portals and more, while this stub only
        // records the old position and rotation, counts ticks and handles riding.
        this.f_19854_ = x; this.f_19855_ = y; this.f_19856_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
        if (pendingVehicle != null && level != null) {
            Entity found = level.getEntityGlue(pendingVehicle);
            if (found != null) {
                pendingVehicle = null;
                m_7998_(found, true);
            }
        }
        if (vehicle != null) {
            if (vehicle.m_213877_()) m_8127_(); else followVehicle();
        }
    }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }
    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }
    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** remove: marks the entity removed, drops riders, takes it out of its level */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        m_20153_();
        m_8127_();
        if (level != null) level.removeEntityGlue(this);
        if (addedToWorld) onRemovedFromWorld();
    }

    /** Forge: called when the entity joins a level. */
    public void onAddedToWorld() { addedToWorld = true; }
    /** Forge: called when the entity leaves a level. */
    public void onRemovedFromWorld() { addedToWorld = false; }

    // --- riding -----------------------------------------------------------------------------
    /** startRiding */
    public boolean m_7998_(Entity target, boolean force) {
        // The force flag is ignored and canRide and canAddPassenger are never asked, so any ride
        // that forms no loop succeeds, while vanilla needs both checks unless force is true and
        // Forge may cancel the mount.
        if (target == this || target == null || target.m_213877_()) return false;
        for (Entity v = target.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (vehicle != null) m_8127_();
        vehicle = target;
        target.passengers.add(this);
        followVehicle();
        return true;
    }
    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }
    /** ejectPassengers */
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    /** getPassengers */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    /** getVehicle */
    public Entity m_20202_() { return vehicle; }
    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }
    /** isVehicle */
    public boolean m_20160_() { return !passengers.isEmpty(); }
    /** getPassengersRidingOffset */
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }

    private void followVehicle() {
        // The rider goes to the vehicle's y plus the vehicle's riding offset only, while vanilla
        // positionRider also adds the rider's own getMyRidingOffset.
        if (vehicle != null) m_6034_(vehicle.x, vehicle.y + vehicle.m_6048_(), vehicle.z);
    }

    // --- saving -------------------------------------------------------------------------------
    /** addAdditionalSaveData */
    public void m_7380_(CompoundTag tag) {}
    /** readAdditionalSaveData */
    public void m_7378_(CompoundTag tag) {}

    /** Glue: the entity's full save data: type id, common data, then its own m_7380_ data. */
    public CompoundTag saveGlue() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation key = type == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key != null) tag.m_128359_("id", key.toString());
        // Vanilla stores position, motion and rotation as the list tags Pos, Motion and Rotation,
        // so this layout does not match vanilla save data.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("OnGround", onGround);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        // Vanilla nests riders in the vehicle's Passengers list, while here each rider stores its
        // vehicle's UUID instead.
        if (vehicle != null) tag.m_128362_("Vehicle", vehicle.m_20148_());
        m_7380_(tag);
        return tag;
    }

    /** Glue: reads what saveGlue wrote. */
    public void loadGlue(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        float yaw = (float) tag.m_128459_("Yaw"), pitch = (float) tag.m_128459_("Pitch");
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), yaw, pitch);
        m_5616_(yaw);
        m_5618_(yaw);
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        invulnerable = tag.m_128471_("Invulnerable");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        pendingVehicle = tag.m_128403_("Vehicle") ? tag.m_128342_("Vehicle") : null;
        m_7378_(tag);
    }

    @Override
    public String toString() {
        ResourceLocation key = type == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Vanilla prints the entity's name and level here, not its registry key.
        return getClass().getSimpleName() + "[" + (key == null ? "?" : key) + "/" + id
                + String.format(java.util.Locale.ROOT, ", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }
}
