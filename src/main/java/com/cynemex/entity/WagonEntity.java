/*
 * Runs a caravan wagon on the server: a route goal walks it through a list of waypoints, and each
 * tick it pulls its draught animals into place ahead of it and keeps its guards in line. While it
 * moves, a check every 20 ticks runs morale, stops the wagon once no guards are fighting, and
 * reports arrival or expiry to the caravan manager. When a player interacts, the bound escort
 * readies the contract, and anyone else starts a timed breach of a stopped wagon that then opens
 * the rolled cargo in a chest menu. Stopped and breached state, the escort flag and the type id
 * are mirrored into synced data, and all other progress is saved to NBT and read back from it.
 */
package com.cynemex.entity;

import com.cynemex.chunk.CaravanChunkLoader;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.LootTierDef;
import com.cynemex.entity.goal.WagonRouteGoal;
import com.cynemex.quest.EscortJobs;
import com.cynemex.spawn.CaravanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The merchant wagon. Follows its route via {@link WagonRouteGoal}, drags its horses along, and carries a
 * cargo container that players can breach and loot once the caravan has stopped.
 */
public class WagonEntity extends PathfinderMob implements GeoEntity, MenuProvider {

    /** Spacing, in blocks, from one convoy wagon to the next. */
    public static final double CONVOY_GAP = 6.5;

    /** Ticks after spawn before a caravan without fighting guards is stopped. */
    private static final int ESCORT_GRACE_TICKS = 60;

    /**
     * Offsets, in blocks, of each draught animal's slot from the wagon, measured along and across
     * the wagon's facing; dragHorses uses the forward value unless the caravan type sets a
     * draughtOffset of zero or more.
     */
    private static final double HORSE_FORWARD_OFFSET = 3.3;
    private static final double HORSE_SIDE_OFFSET = 1.05;

    /**
     * Synced copies of the server-side stopped and breached fields, so both sides can read them;
     * the server writes them in stopCaravan, completeBreach and on load.
     */
    private static final EntityDataAccessor<Boolean> DATA_STOPPED =
            SynchedEntityData.m_135353_(WagonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BREACHED =
            SynchedEntityData.m_135353_(WagonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Mirrors whether an escort UUID is bound; cargoRolls reads this flag rather than the
     * escortPlayer field.
     */
    private static final EntityDataAccessor<Boolean> DATA_ESCORTED =
            SynchedEntityData.m_135353_(WagonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the caravan type id; getTypeId and type() read this synced value, not the typeId
     * field, which only keeps the copy written to NBT.
     */
    private static final EntityDataAccessor<String> DATA_TYPE =
            SynchedEntityData.m_135353_(WagonEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Looping clips chosen by the animation controller: wrecked while stopped, otherwise roll or
     * idle depending on movement.
     */
    private static final RawAnimation ANIM_ROLL = RawAnimation.begin().thenLoop("animation.wagon.roll");
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.wagon.idle");
    private static final RawAnimation ANIM_WRECKED = RawAnimation.begin().thenLoop("animation.wagon.wrecked");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Waypoints in travel order; routeIndex points at the one currently targeted, and an index
     * equal to the size means the route is done.
     */
    private final List<BlockPos> route = new ArrayList<>();
    /**
     * Horses and guards are held as UUIDs and resolved through the server level each time they are
     * used, so unloaded or missing entities are simply skipped.
     */
    private final List<UUID> horses = new ArrayList<>();
    private final List<UUID> guards = new ArrayList<>();
    /**
     * Maps an attacker's UUID to the game time at which it stops counting as a threat.
     */
    private final Map<UUID, Long> threats = new HashMap<>();
    private final CargoContainer cargo = new CargoContainer();

    /**
     * An empty name marks an unnamed caravan; convoy lookups are skipped and display falls back to
     * a translation key.
     */
    private String caravanName = "";
    private String tierId = "";
    private String typeId = "";
    /**
     * Position in the convoy; 0 is the lead wagon, and wagon n follows the wagon with index n - 1
     * and the same caravan name.
     */
    private int convoyIndex;
    private int routeIndex;
    /**
     * Server ticks lived, saved with the entity; it drives the 20-tick check cadence, the guard
     * grace window and the lifetime limit.
     */
    private int ticksAlive;
    /**
     * Ticks since the last forced guard recall; it only advances while the wagon has guards.
     */
    private int recallTimer;
    private boolean arrived;
    /**
     * Server-side stop latch; once set, stopCaravan returns early, so the stop happens at most
     * once.
     */
    private boolean stopped;
    private boolean breached;
    /**
     * Ensures loot is rolled at most once even though both stopCaravan and completeBreach call
     * rollCargo.
     */
    private boolean cargoRolled;
    private boolean routed;
    /** Player holding the escort contract; null for an unescorted caravan. */
    @Nullable
    private UUID escortPlayer;
    /** Counts ticks toward the next bandit roll. */
    private int banditTimer;

    /** Cached wagon ahead in the convoy and the countdown to re-query it. */
    @Nullable
    private WagonEntity wagonAhead;
    /**
     * Calls left before the cached wagon ahead is looked up again.
     */
    private int aheadRefresh;
    /** While an escort is bound, the wagon idles until the contract is underway. */
    private boolean readied;
    /**
     * Kept at zero or more by its setter and saved with the wagon.
     */
    private int escortDeposit;
    @Nullable
    private UUID simulationId;

    /**
     * Ticks counted toward the unlooted despawn; reset when the wagon stops and advanced only
     * while nobody breaches or browses.
     */
    private int stoppedTicks;
    /**
     * Ticks since the wagon was found breached and empty; drives the looted despawn.
     */
    private int lootedTicks;

    /**
     * The single player currently breaching; a different player interacting takes over the
     * attempt.
     */
    @Nullable
    private UUID breachingPlayer;
    /**
     * Breach progress in ticks; it survives an interruption unless breachResetsOnInterrupt is set,
     * so a later attempt can resume.
     */
    private int breachTicks;
    /**
     * Created on the first progress update and discarded by hideBreachBar, so each new display
     * builds a fresh bar.
     */
    @Nullable
    private ServerBossEvent breachBar;

    public WagonEntity(EntityType<? extends WagonEntity> type, Level level) {
        super(type, level);
        m_274367_(1.0f);
        m_21530_();
        // No experience reward.
        this.f_21364_ = 0;
    }

    /**
     * Base values for five attributes; applyConfigAttributes later replaces the three set at 60, 4
     * and 0.22 with config or type values for health, armor and speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    /**
     * Registers the four synced values with their defaults; they must exist before any getter or
     * setter reads them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STOPPED, false);
        this.f_19804_.m_135372_(DATA_BREACHED, false);
        this.f_19804_.m_135372_(DATA_TYPE, "");
        this.f_19804_.m_135372_(DATA_ESCORTED, false);
    }

    /** Applies the (hot-reloadable) config values to this wagon's attributes. */
    public void applyConfigAttributes() {
        CaravanSettings.Wagon config = ConfigManager.get().wagon;
        CaravanType type = type();
        // Type overrides count only when set: wagonHealth must be above zero and wagonArmor zero
        // or more, so a type with wagonHealth 0 uses config.health while wagonArmor 0 gives an
        // armourless wagon.
        double health = type != null && type.wagonHealth > 0 ? type.wagonHealth : config.health;
        double armor = type != null && type.wagonArmor >= 0 ? type.wagonArmor : config.armor;
        setAttribute(Attributes.f_22276_, health);
        setAttribute(Attributes.f_22284_, armor);
        // Speed always comes from the wagon config; caravan types cannot override it.
        setAttribute(Attributes.f_22279_, config.speed);
        m_21153_(m_21233_());
        m_6210_();
    }

    /**
     * Attributes the entity does not have are silently skipped.
     */
    private void setAttribute(Attribute attribute, double value) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    @Override
    protected void m_8099_() {
        // The float goal has priority 0, ahead of route-following at priority 1.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new WagonRouteGoal(this));
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        GroundPathNavigation navigation = new GroundPathNavigation(this, level);
        navigation.m_7008_(true);
        navigation.m_26477_(false);
        return navigation;
    }

    /**
     * Pack-animal types shrink to a 0.4 by 0.4 box because the cargo rides on the animal; other
     * types use the configured hitbox, read again on every call.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        CaravanType type = type();
        if (type != null && type.cargoOnPackAnimal) {
            return EntityDimensions.m_20395_(0.4f, 0.4f);
        }
        CaravanSettings.Wagon config = ConfigManager.get().wagon;
        return EntityDimensions.m_20395_(config.hitboxWidth, config.hitboxHeight);
    }

    /**
     * Always false for pack-animal types, whatever the superclass returns.
     */
    @Override
    public boolean m_6087_() {
        CaravanType type = type();
        return (type == null || !type.cargoOnPackAnimal) && super.m_6087_();
    }

    // --- Route & identity ----------------------------------------------------------------------------------------

    public void setRoute(List<BlockPos> waypoints) {
        // Copies the waypoints into the wagon's own list and restarts from the first one, clearing
        // any earlier arrival.
        this.route.clear();
        this.route.addAll(waypoints);
        this.routeIndex = 0;
        this.arrived = false;
    }

    /**
     * Returns the live list, so changes made by the caller change the route.
     */
    public List<BlockPos> getRoute() {
        return route;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public void setRouteIndex(int index) {
        this.routeIndex = Mth.m_14045_(index, 0, Math.max(0, route.size()));
    }

    @Nullable
    public BlockPos currentWaypoint() {
        // Null for an empty route or once the index has moved past the last waypoint.
        return routeIndex >= 0 && routeIndex < route.size() ? route.get(routeIndex) : null;
    }

    /**
     * Increments without a bound; moving past the end is how the route reports it has finished.
     */
    public void advanceWaypoint() {
        this.routeIndex++;
    }

    /**
     * An empty route never counts as finished, so a wagon without waypoints never triggers arrival
     * in the tick.
     */
    public boolean hasFinishedRoute() {
        return !route.isEmpty() && routeIndex >= route.size();
    }

    /**
     * Both ends return null for an empty route.
     */
    @Nullable
    public BlockPos origin() {
        return route.isEmpty() ? null : route.get(0);
    }

    @Nullable
    public BlockPos destination() {
        return route.isEmpty() ? null : route.get(route.size() - 1);
    }

    public void setCaravanName(String name) {
        // Null is stored as an empty string so later isBlank checks are safe.
        this.caravanName = name == null ? "" : name;
    }

    public String getCaravanName() {
        return caravanName;
    }

    public Component caravanDisplayName() {
        // A blank or whitespace-only name falls back to the unnamed translation key.
        return caravanName.isBlank()
                ? Component.m_237115_("cynemex.announce.unnamed")
                : Component.m_237113_(caravanName);
    }

    public String getTierId() {
        return tierId;
    }

    public void setTierId(String id) {
        this.tierId = id == null ? "" : id;
    }

    @Nullable
    public LootTierDef tier() {
        // Looked up by id on every call, so a config reload is picked up; null when the id matches
        // no tier.
        return ConfigManager.tier(tierId);
    }

    public String getTypeId() {
        return this.f_19804_.m_135370_(DATA_TYPE);
    }

    /**
     * Updates the saved id and the synced copy together, then refreshes the entity so the
     * type-dependent size is recomputed.
     */
    public void setTypeId(String id) {
        this.typeId = id == null ? "" : id;
        this.f_19804_.m_135381_(DATA_TYPE, typeId);
        m_6210_();
    }

    @Nullable
    public CaravanType type() {
        return ConfigManager.type(getTypeId());
    }

    public Component typeLabel() {
        CaravanType type = type();
        return type == null ? Component.m_237115_("cynemex.type.unknown") : type.label();
    }

    public int getConvoyIndex() {
        return convoyIndex;
    }

    /**
     * Direct-line distance (blocks) to the caravan-mate wagon ahead in the convoy; {@code -1} if this
     * is the lead wagon or it can't be found. The wagon ahead is cached and re-queried every 40 calls
     * (the lookup is a linear scan over {@link WagonTracker}).
     */
    public double distanceToWagonAhead() {
        // Example: a wagon with convoyIndex 2 searches for a live wagon with index 1 and the same
        // caravan name. Only horizontal distance counts, so dx 3 and dz 4 give 5.0.
        if (convoyIndex <= 0 || caravanName.isBlank() || !(this.m_9236_() instanceof ServerLevel level)) {
            return -1.0;
        }
        // The counter is only decremented while the cached wagon is present and alive; a null or
        // dead cache forces an immediate rescan and restarts the 40-call countdown.
        if (wagonAhead == null || !wagonAhead.m_6084_() || --aheadRefresh <= 0) {
            aheadRefresh = 40;
            wagonAhead = null;
            // The first match in tracker order wins if two wagons share the same index and name.
            for (WagonEntity other : WagonTracker.in(level)) {
                if (other != this && other.getConvoyIndex() == convoyIndex - 1 && caravanName.equals(other.getCaravanName())) {
                    wagonAhead = other;
                    break;
                }
            }
        }
        if (wagonAhead == null) {
            return -1.0;
        }
        double dx = wagonAhead.m_20185_() - this.m_20185_();
        double dz = wagonAhead.m_20189_() - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    public void setConvoyIndex(int index) {
        this.convoyIndex = index;
    }

    public Component tierLabel() {
        LootTierDef tier = tier();
        return tier == null ? Component.m_237115_("cynemex.loot.unknown") : tier.label();
    }

    /**
     * Both getters return the live lists, not copies.
     */
    public List<UUID> getHorses() {
        return horses;
    }

    public void addHorse(UUID id) {
        horses.add(id);
    }

    public List<UUID> getGuards() {
        return guards;
    }

    public void addGuard(UUID id) {
        guards.add(id);
    }

    /** Counts guards that are still alive; off the server, every listed guard counts. */
    public int livingGuardCount() {
        // On the server, a guard whose UUID no longer resolves to a living entity counts as dead.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return guards.size();
        }
        int alive = 0;
        for (UUID id : guards) {
            if (level.m_8791_(id) instanceof LivingEntity living && living.m_6084_()) {
                alive++;
            }
        }
        return alive;
    }

    public void addThreat(@Nullable LivingEntity attacker) {
        // Hits from nothing, from the wagon itself or from another wagon are never recorded.
        if (attacker == null || attacker == this || attacker instanceof WagonEntity) {
            return;
        }
        // Each hit moves the expiry to now plus threatMemoryTicks, so repeated attacks keep an
        // attacker remembered.
        threats.put(attacker.m_20148_(), this.m_9236_().m_46467_() + ConfigManager.get().wagon.threatMemoryTicks);
    }

    public List<UUID> activeThreats() {
        long now = this.m_9236_().m_46467_();
        // Prunes entries whose expiry is strictly before now, so one expiring this tick still
        // counts, and returns a copy of the remaining keys.
        threats.values().removeIf(expiry -> expiry < now);
        return new ArrayList<>(threats.keySet());
    }

    public boolean isStopped() {
        return this.f_19804_.m_135370_(DATA_STOPPED);
    }

    public boolean isBreached() {
        return this.f_19804_.m_135370_(DATA_BREACHED);
    }

    public boolean hasRouted() {
        return routed;
    }

    @Nullable
    public UUID getEscort() {
        return escortPlayer;
    }

    /** Binds (or clears, with {@code null}) the escort contract; binding puts the wagon in "awaiting departure". */
    public void setEscort(@Nullable UUID player) {
        this.escortPlayer = player;
        // The synced flag follows the UUID, so clients can see whether an escort is bound.
        this.f_19804_.m_135381_(DATA_ESCORTED, player != null);
        // A fresh contract waits for the escort to ready up; clearing it lets the wagon move.
        this.readied = player == null;
    }

    public boolean isReadied() {
        return readied;
    }

    @Nullable
    public UUID getSimulationId() {
        return simulationId;
    }

    public void setSimulationId(@Nullable UUID id) {
        this.simulationId = id;
    }

    public int getEscortDeposit() {
        return escortDeposit;
    }

    public void setEscortDeposit(int amount) {
        // Negative amounts are stored as zero.
        this.escortDeposit = Math.max(0, amount);
    }

    /** True when the wagon is expected to move — contract underway or unescorted. */
    public boolean isUnderWay() {
        return readied || escortPlayer == null;
    }

    /** Starts the escort contract and announces the departure. */
    public void readyUp(ServerPlayer trigger) {
        // Does nothing if the contract is already underway or the call is not on the server.
        if (readied || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        readied = true;
        CaravanMessages.actionBar(trigger, "cynemex.hud.contract_underway", ChatFormatting.GREEN);
        trigger.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.NEUTRAL, 1.0f, 1.4f);
        CaravanManager.announceDeparture(level.m_7654_(), level, this, type());
    }

    /** Whether an escort contract is bound (synced to clients). */
    public boolean isEscorted() {
        return this.f_19804_.m_135370_(DATA_ESCORTED);
    }

    /** Counts one tick; true once every {@code interval} calls. */
    public boolean tickBanditTimer(int interval) {
        // Example with interval 3: calls one and two return false, the third returns true and
        // resets the count. A non-positive interval never fires and does not advance the count; if
        // the interval shrinks below the current count, the next call fires.
        if (interval <= 0) {
            return false;
        }
        if (++banditTimer < interval) {
            return false;
        }
        banditTimer = 0;
        return true;
    }

    public void setRouted(boolean routed) {
        this.routed = routed;
    }

    /** Guards that are alive and have not routed. */
    public int fightingGuardCount() {
        // Unlike livingGuardCount, off the server this returns 0, and on the server a guard that
        // CaravanMorale reports as routed is not counted.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        int count = 0;
        for (UUID id : guards) {
            if (level.m_8791_(id) instanceof LivingEntity living
                    && living.m_6084_() && !CaravanMorale.hasRouted(living)) {
                count++;
            }
        }
        return count;
    }

    /** Cancels the current breach attempt and tells the looter. */
    public void interruptBreach(LivingEntity by) {
        // Nothing happens when no breach is running or the cargo is already open.
        if (breachingPlayer == null || breached) {
            return;
        }
        // The breacher is resolved before breachingPlayer is cleared, because the UUID is needed
        // to find them; the server may be absent, in which case no message is sent.
        ServerPlayer breacher = this.m_9236_().m_7654_() == null ? null
                : this.m_9236_().m_7654_().m_6846_().m_11259_(breachingPlayer);
        breachingPlayer = null;
        hideBreachBar();
        if (ConfigManager.get().looting.breachResetsOnInterrupt) {
            breachTicks = 0;
        }
        if (breacher != null) {
            CaravanMessages.actionBar(breacher, "cynemex.hud.breach_interrupted", ChatFormatting.RED);
        }
    }

    /** Whether a player is breaching the cargo right now. */
    public boolean isBeingBreached() {
        return breachingPlayer != null;
    }

    public Container getCargo() {
        return cargo;
    }

    /** Halts the wagon, rolls its cargo, releases the draught team and notifies the manager. */
    public void stopCaravan(boolean disabled) {
        // The stopped latch and its synced copy are set before the loot roll and the manager
        // callbacks, so a re-entrant call returns at once.
        if (stopped || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        stopped = true;
        this.f_19804_.m_135381_(DATA_STOPPED, true);
        stoppedTicks = 0;
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);

        // Roll the loot into the shared container so any interaction can open it.
        rollCargo(level);

        // A pack animal carries the cargo itself, so only cart wagons release their team.
        CaravanType type = type();
        if (type == null || !type.cargoOnPackAnimal) {
            CaravanManager.releaseHorses(level, this);
        }

        // disabled is true when a lethal hit stopped the wagon and false when the guards were
        // lost.
        CaravanManager.onWagonStopped(level, this, disabled);
    }

    /** An escorted wagon rolls its loot {@code escort.robbedLootMultiplier} times; an unescorted wagon rolls once. */
    private int cargoRolls() {
        // Example: robbedLootMultiplier 2.4 rounds to 2 rolls; 0.3 rounds to 0 and is raised to 1,
        // so an escorted wagon always rolls at least once.
        if (!isEscorted()) {
            return 1;
        }
        return Math.max(1, (int) Math.round(ConfigManager.get().escort.robbedLootMultiplier));
    }

    private void rollCargo(ServerLevel level) {
        if (cargoRolled) {
            return;
        }
        // Pack animals have no cargo container to fill.
        CaravanType type = type();
        if (type != null && type.cargoOnPackAnimal) {
            // The rolled flag is set even for pack animals and for a missing tier, so a wagon
            // whose tier cannot be resolved stays empty even if the config is later fixed.
            cargoRolled = true;
            return;
        }
        cargoRolled = true;
        LootTierDef tier = tier();
        if (tier == null) {
            return;
        }
        int rolls = cargoRolls();
        // Each roll's stacks are added to the same cargo container.
        for (int i = 0; i < rolls; i++) {
            for (ItemStack stack : tier.roll(level.m_213780_())) {
                cargo.m_19173_(stack);
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // On the client the interaction is reported as handled without doing anything; all the
        // logic runs on the server.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.m_19078_(true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // The bound escort readies the wagon, or gets a reminder once it is underway.
        if (escortPlayer != null && escortPlayer.equals(player.m_20148_())) {
            if (!readied) {
                readyUp(serverPlayer);
            } else {
                CaravanMessages.actionBar(serverPlayer, "cynemex.hud.contract_reminder", ChatFormatting.YELLOW);
            }
            return InteractionResult.CONSUME;
        }
        CaravanSettings.Looting config = ConfigManager.get().looting;

        // Pack animals cannot be breached.
        CaravanType type = type();
        if (type != null && type.cargoOnPackAnimal) {
            return InteractionResult.PASS;
        }

        // Breaching needs a stopped wagon; a breached wagon then opens directly on every later
        // interaction.
        if (!stopped) {
            // Can't loot a wagon that's still making its way.
            CaravanMessages.actionBar(serverPlayer, "cynemex.hud.still_rolling", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        if (breached) {
            openCargo(serverPlayer);
            return InteractionResult.CONSUME;
        }
        // Guards block the breach only while requireGuardsDead is on and at least one guard is
        // alive and not routed.
        if (config.requireGuardsDead && fightingGuardCount() > 0) {
            CaravanMessages.actionBar(serverPlayer, "cynemex.hud.guards_block", ChatFormatting.RED,
                    fightingGuardCount());
            return InteractionResult.CONSUME;
        }
        beginBreach(serverPlayer);
        return InteractionResult.CONSUME;
    }

    private void openCargo(ServerPlayer player) {
        NetworkHooks.openScreen(player, this);
    }

    private void beginBreach(ServerPlayer player) {
        // A repeat click from the current breacher changes nothing; a different player replaces
        // them.
        if (breachingPlayer != null && breachingPlayer.equals(player.m_20148_())) {
            return;
        }
        // An attempt counts as first only when nobody is breaching and progress is zero. With
        // resets enabled, an interruption sets progress back to 0, so the next attempt calls
        // reinforcements again.
        boolean firstAttempt = breachingPlayer == null && breachTicks == 0;
        breachingPlayer = player.m_20148_();
        // With resets enabled, a new looter starts from zero.
        if (ConfigManager.get().looting.breachResetsOnInterrupt) {
            breachTicks = 0;
        }
        CaravanMessages.actionBar(player, "cynemex.hud.breach_start", ChatFormatting.YELLOW);
        if (firstAttempt && this.m_9236_() instanceof ServerLevel level) {
            // Only the first attempt calls reinforcements.
            CaravanGuards.spawnReinforcements(level, this, player);
        }
    }

    /** Length of a breach for this wagon: the tier's {@code breach-seconds} if set, else the looting default. */
    private int breachDuration() {
        LootTierDef tier = tier();
        // A negative tier breachSeconds falls back to the looting default. Example: 15 seconds
        // gives 300 ticks, and 0 seconds is raised to 1 tick so the breach still takes one tick to
        // finish.
        int seconds = (tier != null && tier.breachSeconds >= 0)
                ? tier.breachSeconds
                : ConfigManager.get().looting.breachSeconds;
        return Math.max(1, seconds * 20);
    }

    /** Advances the current looter's breach by one tick, as long as they still stand inside the radius. */
    private void tickBreach(ServerLevel level) {
        if (breached || breachingPlayer == null) {
            return;
        }
        CaravanSettings.Looting config = ConfigManager.get().looting;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(breachingPlayer);
        // Squared distances are compared to avoid a square root; a breach radius of 5 allows up to
        // 25. A looter who is offline, dead or in another level also fails this check.
        boolean inRange = player != null && player.m_6084_()
                && player.m_9236_() == this.m_9236_()
                && player.m_20280_(this) <= config.breachRadius * config.breachRadius;
        // Leaving the range cancels the attempt the same way interruptBreach does, but without a
        // message.
        if (!inRange) {
            breachingPlayer = null;
            if (config.breachResetsOnInterrupt) {
                breachTicks = 0;
            }
            hideBreachBar();
            return;
        }
        breachTicks++;
        int duration = breachDuration();
        if (config.breachBossBar) {
            // Example: 150 of 300 ticks shows the bar at 0.5.
            showBreachBar(level, Mth.m_14036_((float) breachTicks / duration, 0.0f, 1.0f));
        }
        // A sound plays once for every 20 ticks of progress.
        if (breachTicks % 20 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12634_, SoundSource.NEUTRAL, 0.7f,
                    0.8f + this.f_19796_.m_188501_() * 0.3f);
        }
        if (breachTicks >= duration) {
            completeBreach(level, player);
        }
    }

    private void completeBreach(ServerLevel level, ServerPlayer player) {
        // Someone other than the escort robbing an escorted wagon counts against the contract.
        if (escortPlayer != null && !escortPlayer.equals(player.m_20148_())) {
            EscortJobs.onRobbed(level, this, player);
        }
        breached = true;
        this.f_19804_.m_135381_(DATA_BREACHED, true);
        breachingPlayer = null;
        hideBreachBar();
        // Usually a no-op because the cargo was rolled at stop time; it only fills the cargo if
        // that roll had not happened.
        rollCargo(level);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11749_, SoundSource.NEUTRAL, 1.0f, 0.9f);
        CaravanManager.onWagonLooted(level, this, player);
        openCargo(player);
    }

    private void showBreachBar(ServerLevel level, float progress) {
        if (breachBar == null) {
            breachBar = new ServerBossEvent(
                    Component.m_237110_("cynemex.loot.breach_bar", caravanDisplayName()),
                    BossEvent.BossBarColor.YELLOW,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        breachBar.m_142711_(progress);
        // Rebuild the audience from the players currently nearby.
        breachBar.m_7706_();
        double radius = ConfigManager.get().looting.breachRadius * 4.0;
        for (ServerPlayer online : level.m_6907_()) {
            if (online.m_20280_(this) <= radius * radius) {
                breachBar.m_6543_(online);
            }
        }
    }

    private void hideBreachBar() {
        if (breachBar != null) {
            // Players are removed and the bar hidden before the reference is dropped.
            breachBar.m_7706_();
            breachBar.m_8321_(false);
            breachBar = null;
        }
    }

    // --- Opening the cargo container -> a Chest-UI backed by the entity's SimpleContainer

    @Override
    public Component m_5446_() {
        return caravanName.isBlank()
                ? Component.m_237115_("cynemex.container.cargo")
                : Component.m_237110_("cynemex.container.cargo_named", caravanName);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // The row count comes from the slot count divided by nine; with 36 slots it is 4. Row
        // count 3 and any value the switch does not list use the default menu type.
        int rows = Mth.m_14045_(cargo.m_6643_() / 9, 1, 6);
        MenuType<ChestMenu> menuType = switch (rows) {
            case 1 -> MenuType.f_39957_;
            case 2 -> MenuType.f_39958_;
            case 4 -> MenuType.f_39960_;
            case 5 -> MenuType.f_39961_;
            case 6 -> MenuType.f_39962_;
            default -> MenuType.f_39959_;
        };
        return new ChestMenu(menuType, containerId, inventory, cargo, rows);
    }

    // --- Ticking ---------------------------------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs on the server only.
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        ticksAlive++;
        // Keep the chunk under the wagon force-loaded.
        if (!route.isEmpty() && ConfigManager.get().spawning.forceLoadChunks
                && !ConfigManager.get().spawning.simulateUnwatched) {
            CaravanChunkLoader.follow(level, this.m_20148_(), this.m_146903_(), this.m_146907_());
        }
        // Horse placement and guard discipline run every tick; dragHorses returns early once the
        // wagon is stopped.
        dragHorses();
        tickEscortDiscipline();

        // A stopped wagon never reaches the arrival or lifetime checks below, so it leaves only
        // through the despawn rules or outside removal.
        if (stopped) {
            // A stopped wagon still checks morale and runs its breach and despawn timers.
            if (ticksAlive % 20 == 0) {
                CaravanMorale.check(level, this);
            }
            tickBreach(level);
            tickDespawn(level);
            return;
        }

        // A moving wagon runs its remaining checks only on every 20th tick.
        if (ticksAlive % 20 != 0) {
            return;
        }
        CaravanMorale.check(level, this);

        // With no fighting guards left the wagon stops. The grace window keeps freshly spawned guards
        // from counting as already dead.
        if (ticksAlive > ESCORT_GRACE_TICKS
                && ConfigManager.get().looting.stopWhenGuardsDead
                && !guards.isEmpty()
                && fightingGuardCount() == 0) {
            stopCaravan(false);
            return;
        }

        // The guard check runs first, so a defeated caravan that is standing on its last waypoint
        // stops instead of arriving.
        if (!arrived && hasFinishedRoute()) {
            CaravanManager.onWagonArrived(level, this);
            return;
        }

        // Safety net: never let a wagon linger forever.
        int maxLifetime = ConfigManager.get().wagon.lifetimeTicks;
        if (maxLifetime > 0 && ticksAlive > maxLifetime && !arrived) {
            CaravanManager.onWagonExpired(level, this);
        }
    }

    /**
     * Despawn policy for stopped wagons, controlled in {@code [looting]}: a breached and emptied wagon goes
     * after {@code despawn-after-looted-ticks} once nobody has the cargo open; otherwise it goes after
     * {@code despawn-after-ticks} of nobody breaching or browsing, unless a player is within the hold radius.
     * Despawn uses {@link CaravanManager#endCaravan}.
     */
    private void tickDespawn(ServerLevel level) {
        CaravanSettings.Looting config = ConfigManager.get().looting;

        // A breached, empty wagon takes this branch only; the counter keeps running while the
        // cargo is open, and the wagon despawns on the first check where nobody has it open. A
        // despawnAfterLootedTicks of 0 or less keeps such a wagon indefinitely.
        if (breached && cargo.m_7983_()) {
            lootedTicks++;
            if (config.despawnAfterLootedTicks > 0
                    && lootedTicks >= config.despawnAfterLootedTicks
                    && cargo.openCount() == 0) {
                CaravanManager.endCaravan(level.m_7654_(), this);
            }
            return;
        }
        if (config.despawnAfterTicks <= 0) {
            return;
        }
        // Never despawn while someone is breaching or browsing the cargo.
        if (isBeingBreached() || cargo.openCount() > 0) {
            return;
        }
        // Once the count reaches despawnAfterTicks it stays there, so the nearby-player check
        // repeats each tick until the area is empty.
        stoppedTicks++;
        if (stoppedTicks < config.despawnAfterTicks) {
            return;
        }
        double radius = config.despawnHoldRadius;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(this) <= radius * radius) {
                return; // Nearby players hold off the despawn
            }
        }
        CaravanManager.endCaravan(level.m_7654_(), this);
    }

    /** Keeps the guards with the caravan once a second, forcing a recall every {@code recallIntervalTicks}. */
    private void tickEscortDiscipline() {
        if (guards.isEmpty()) {
            return;
        }
        // Example: an interval of 200 forces a recall every 200 ticks, alongside the regular call
        // with recallDue false on every 20th tick of life; an interval of 0 or less only gives the
        // regular calls.
        int interval = ConfigManager.get().guards.recallIntervalTicks;
        boolean recallDue = false;
        recallTimer++;
        if (interval > 0 && recallTimer >= interval) {
            recallTimer = 0;
            recallDue = true;
        }
        if (recallDue || ticksAlive % 20 == 0) {
            CaravanGuards.enforceEscortDiscipline(this, recallDue);
        }
    }

    /** Places each living horse at its slot ahead of the wagon, facing the way the wagon faces. */
    private void dragHorses() {
        if (horses.isEmpty() || stopped || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        float bodyYaw = this.f_20883_;
        // Converts the body yaw from degrees to radians, negated for the rotation below.
        float radians = -bodyYaw * 0.017453292F;
        // The type may override how far ahead the team walks.
        CaravanType type = type();
        double forward = type != null && type.draughtOffset >= 0 ? type.draughtOffset : HORSE_FORWARD_OFFSET;
        // A lone draught animal pulls the shaft dead-centre; two or more fan out to either side.
        boolean solo = horses.size() == 1;
        for (int i = 0; i < horses.size(); i++) {
            // A dead or unloaded animal keeps its index, so the others keep their slots.
            if (!(level.m_8791_(horses.get(i)) instanceof LivingEntity horse) || !horse.m_6084_()) {
                continue;
            }
            double side = solo ? 0.0 : (i % 2 == 0 ? -HORSE_SIDE_OFFSET : HORSE_SIDE_OFFSET);
            // The slot is built as a local offset of side across and forward ahead, then turned by
            // the wagon's yaw and added to the wagon's position; the animal takes the wagon's Y.
            Vec3 rotated = new Vec3(side, 0, forward).m_82524_(radians);
            double tx = this.m_20185_() + rotated.f_82479_;
            double tz = this.m_20189_() + rotated.f_82481_;
            horse.m_7678_(tx, this.m_20186_(), tz, bodyYaw, 0);

            // Face the horse the way the wagon faces.
            horse.m_146922_(bodyYaw);
            horse.f_19859_ = bodyYaw;
            horse.m_5616_(bodyYaw);
            horse.f_20886_ = bodyYaw;
            horse.m_5618_(bodyYaw);
            horse.f_20884_ = bodyYaw;

            // Drop the horse's own motion and any accumulated fall distance.
            horse.m_20256_(Vec3.f_82478_);
            horse.f_19789_ = 0.0f;

            horse.m_6853_(true);
        }
    }

    /** Marks the route finished and completes any escort contract. */
    public void markArrived() {
        this.arrived = true;
        // Contract completion needs a bound escort and a server level.
        if (escortPlayer != null && this.m_9236_() instanceof ServerLevel level) {
            EscortJobs.complete(level, this);
        }
    }

    private boolean isFriendlyToEscort(@Nullable Entity source) {
        if (source == null || escortPlayer == null) {
            return false;
        }
        // The escort counts directly; other entities count through the owner CaravanAllies
        // reports.
        if (escortPlayer.equals(source.m_20148_())) {
            return true;
        }
        // Entities owned by the escort count as friendly too.
        return escortPlayer.equals(CaravanAllies.ownerOf(source));
    }

    @Override
    public boolean m_6107_() {
        // Also true whenever the synced stopped flag is set.
        return super.m_6107_() || isStopped();
    }

    // --- Damage ----------------------------------------------------------------------------------------------------

    /**
     * Damage that bypasses invulnerability goes straight through. Otherwise the escort and their allies
     * can't hurt the wagon, attackers are remembered as threats, pack animals and stopped wagons take no
     * damage, and a blow that would finish the wagon stops the caravan instead.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        // Damage tagged to bypass invulnerability skips every rule below, including the escort
        // protection and the lethal-hit stop.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        if (escortPlayer != null && isFriendlyToEscort(source.m_7639_())) {
            return false;
        }
        // The threat is recorded before the pack-animal and stopped checks, so even hits the wagon
        // ignores still alert its guards.
        if (source.m_7639_() instanceof LivingEntity attacker) {
            addThreat(attacker);
            CaravanGuards.alertEscort(this, attacker);
        }
        CaravanType type = type();
        if (type != null && type.cargoOnPackAnimal) {
            return false;
        }
        if (isStopped()) {
            return false;
        }
        // A blow that would finish the wagon stops the caravan instead.
        if (amount >= this.m_21223_()) {
            this.m_21153_(1.0F);
            this.m_6677_(source);
            stopCaravan(true);
            return true;
        }
        // The integrity message is sent only for damage the superclass accepted.
        boolean result = super.m_6469_(source, amount);
        if (result) {
            reportIntegrity(source);
        }
        return result;
    }

    /** A player hitting the wagon sees its remaining health in the action bar. */
    private void reportIntegrity(DamageSource source) {
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        // Turns red at a quarter of max health or below: with 60 max, 15 health gives 60 ≤ 60 and
        // shows red, while 16 gives 64 and shows yellow.
        int hp = Mth.m_14167_(this.m_21223_());
        int max = Mth.m_14167_(this.m_21233_());
        player.m_5661_(Component.m_237110_("cynemex.wagon.integrity", hp, max)
                        .m_130940_(hp * 4 <= max ? ChatFormatting.RED : ChatFormatting.YELLOW),
                true);
    }

    // --- Lifecycle -----------------------------------------------------------------------------

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Only server-side wagons are registered, which is what distanceToWagonAhead scans.
        if (!this.m_9236_().f_46443_) {
            WagonTracker.add(this);
        }
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (!this.m_9236_().f_46443_) {
            WagonTracker.remove(this);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Before the superclass runs, server-side removal also hides any breach bar and releases
        // the chunk the wagon was keeping loaded.
        if (!this.m_9236_().f_46443_) {
            WagonTracker.remove(this);
            hideBreachBar();
            if (this.m_9236_() instanceof ServerLevel level) {
                CaravanChunkLoader.release(level, this.m_20148_());
            }
        }
        super.m_142687_(reason);
    }

    // --- Feel -------------------------------------------------------------------------

    @Override
    public boolean m_6785_(double distance) {
        // Wagons despawn only through the manager's lifecycle logic, never vanilla mob rules.
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Wagons don't push other entities.
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return BuiltInLootTables.f_78712_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12630_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12630_;
    }

    @Override
    protected float m_6121_() {
        return 0.8f;
    }

    public boolean m_6126_() {
        return false;
    }

    // --- GeckoLib -----------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Four-tick transitions between clips; a stopped wagon shows the wrecked clip whether or
        // not it is moving.
        controllers.add(new AnimationController<>(this, "wagon", 4, state -> {
            if (isStopped()) {
                return state.setAndContinue(ANIM_WRECKED);
            }
            return state.setAndContinue(state.isMoving() ? ANIM_ROLL : ANIM_IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // --- Persistence ------------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag routeTag = new ListTag();
        for (BlockPos pos : route) {
            routeTag.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_("Route", routeTag);
        // The typeId field, not the synced value, is written; the escort and simulation UUIDs are
        // written only when set.
        tag.m_128359_("CaravanName", caravanName);
        tag.m_128359_("Tier", tierId);
        tag.m_128359_("Type", typeId);
        tag.m_128405_("ConvoyIndex", convoyIndex);
        tag.m_128405_("RouteIndex", routeIndex);
        tag.m_128405_("TicksAlive", ticksAlive);
        tag.m_128405_("RecallTimer", recallTimer);
        tag.m_128379_("Arrived", arrived);
        tag.m_128379_("Stopped", stopped);
        tag.m_128379_("Breached", breached);
        tag.m_128379_("CargoRolled", cargoRolled);
        tag.m_128379_("Routed", routed);
        tag.m_128405_("BanditTimer", banditTimer);
        tag.m_128379_("Readied", readied);
        tag.m_128405_("EscortDeposit", escortDeposit);
        if (simulationId != null) {
            tag.m_128362_("Simulation", simulationId);
        }
        if (escortPlayer != null) {
            tag.m_128362_("Escort", escortPlayer);
        }
        tag.m_128405_("StoppedTicks", stoppedTicks);
        tag.m_128405_("LootedTicks", lootedTicks);
        // The current breacher and the bar are not saved, so after a reload the breach waits for a
        // player to interact, resuming from the saved progress unless resets are on.
        tag.m_128405_("BreachTicks", breachTicks);
        tag.m_128365_("Cargo", cargo.m_7927_());
        ListTag horseTag = new ListTag();
        for (UUID id : horses) {
            horseTag.add(NbtUtils.m_129226_(id));
        }
        tag.m_128365_("Horses", horseTag);
        ListTag guardTag = new ListTag();
        for (UUID id : guards) {
            guardTag.add(NbtUtils.m_129226_(id));
        }
        tag.m_128365_("Guards", guardTag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        route.clear();
        ListTag routeTag = tag.m_128437_("Route", 10);
        for (int i = 0; i < routeTag.size(); i++) {
            route.add(NbtUtils.m_129239_(routeTag.m_128728_(i)));
        }
        caravanName = tag.m_128461_("CaravanName");
        tierId = tag.m_128461_("Tier");
        // setTypeId also refreshes the synced type id, so the loaded type reaches clients.
        setTypeId(tag.m_128461_("Type"));
        convoyIndex = tag.m_128451_("ConvoyIndex");
        routeIndex = tag.m_128451_("RouteIndex");
        ticksAlive = tag.m_128451_("TicksAlive");
        recallTimer = tag.m_128451_("RecallTimer");
        arrived = tag.m_128471_("Arrived");
        stopped = tag.m_128471_("Stopped");
        breached = tag.m_128471_("Breached");
        cargoRolled = tag.m_128471_("CargoRolled");
        routed = tag.m_128471_("Routed");
        banditTimer = tag.m_128451_("BanditTimer");
        // setEscort resets readied, so the saved readied value must be read after it to keep an
        // underway contract underway.
        setEscort(tag.m_128403_("Escort") ? tag.m_128342_("Escort") : null);
        readied = tag.m_128471_("Readied");
        escortDeposit = tag.m_128451_("EscortDeposit");
        simulationId = tag.m_128403_("Simulation") ? tag.m_128342_("Simulation") : null;
        stoppedTicks = tag.m_128451_("StoppedTicks");
        lootedTicks = tag.m_128451_("LootedTicks");
        breachTicks = tag.m_128451_("BreachTicks");
        cargo.m_7797_(tag.m_128437_("Cargo", 10));
        // The synced flags are restored from the loaded fields, because saved data only restores
        // the fields.
        this.f_19804_.m_135381_(DATA_STOPPED, stopped);
        this.f_19804_.m_135381_(DATA_BREACHED, breached);
        horses.clear();
        ListTag horseTag = tag.m_128437_("Horses", 11);
        for (int i = 0; i < horseTag.size(); i++) {
            horses.add(NbtUtils.m_129233_(horseTag.get(i)));
        }
        guards.clear();
        ListTag guardTag = tag.m_128437_("Guards", 11);
        for (int i = 0; i < guardTag.size(); i++) {
            guards.add(NbtUtils.m_129233_(guardTag.get(i)));
        }
    }

    /**
     * The cargo container. Tracks how many players have it open so the despawn countdown can pause while
     * someone is actually sorting through loot.
     */
    private class CargoContainer extends SimpleContainer {
        /**
         * Counts players who currently have the container open; it is not saved.
         */
        private int openCount;

        CargoContainer() {
            // At least 9 slots; cargoRows is read when the wagon is created, so changing it only
            // affects wagons created afterwards.
            super(Math.max(9, ConfigManager.get().looting.cargoRows * 9));
        }

        int openCount() {
            return openCount;
        }

        @Override
        public void m_5856_(Player player) {
            openCount++;
            super.m_5856_(player);
        }

        @Override
        public void m_5785_(Player player) {
            // Floored at zero so a close without a matching open cannot drive the count negative.
            openCount = Math.max(0, openCount - 1);
            super.m_5785_(player);
        }

        @Override
        public boolean m_6542_(Player player) {
            // The container stays usable only while the wagon is alive, not removed, and within 8
            // blocks of the player (a squared distance of 64).
            return WagonEntity.this.m_6084_() && !WagonEntity.this.m_213877_()
                    && player.m_20280_(WagonEntity.this) <= 64.0;
        }
    }
}
