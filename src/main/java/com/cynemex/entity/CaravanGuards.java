package com.cynemex.entity;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.ItemSpec;
import com.cynemex.config.LootTierDef;
import com.cynemex.entity.goal.CaravanRetaliateGoal;
import com.cynemex.entity.goal.EscortWagonGoal;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanState;
import com.cynemex.route.RouteGenerator;
import com.cynemex.spawn.CaravanManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * All the work of populating a caravan: choosing and gearing guards, spawning them beside the wagon,
 * mounting them, and giving escorts a working AI.
 *
 * <p>{@link #resolveType} is the single entry point for resolving a configured entity id, and it warns
 * (once per id) when an id does not resolve.</p>
 */
public final class CaravanGuards {

    /** Persistent-data tag linking a tagged entity to the wagon it protects. */
    public static final String TAG_WAGON = "CynemexWagon";
    /**
     * Role is one of the ROLE_ values below.
     */
    public static final String TAG_ROLE = "CynemexRole";
    /**
     * Escort position used by formationTarget.
     */
    public static final String TAG_SLOT = "CynemexSlot";

    public static final String ROLE_GUARD = "guard";
    public static final String ROLE_HORSE = "horse";
    public static final String ROLE_PACK = "pack";

    /** Entity ids we have already warned about, so a broken config does not spam the log. */
    private static final Set<String> WARNED_IDS = new HashSet<>();

    private CaravanGuards() {
    }

    // ---------------------------------------------------------------------------------------------------
    //  Escort tagging and discipline
    // ---------------------------------------------------------------------------------------------------

    public static void mark(Entity entity, UUID wagon, String role) {
        // hasRole and isCaravanMember need the wagon tag, so both tags are written together.
        CompoundTag data = entity.getPersistentData();
        data.m_128362_(TAG_WAGON, wagon);
        data.m_128359_(TAG_ROLE, role);
    }

    /**
     * Records which escort position an entity occupies.
     */
    public static void markSlot(Entity entity, int slot) {
        entity.getPersistentData().m_128405_(TAG_SLOT, slot);
    }

    public static int slotOf(Entity entity) {
        return entity.getPersistentData().m_128451_(TAG_SLOT);
    }

    /**
     * The spot a given escort position should hold around {@code wagon}.
     *
     * <p>The ring is stretched out along one axis and turned with the wagon's body rotation.</p>
     *
     * @param slot  the guard's position in the escort
     * @param total how many guards should be around the wagon
     */
    public static Vec3 formationTarget(WagonEntity wagon, int slot, int total) {
        double radius = ConfigManager.get().guards.formationRadius;
        // Clamped to 1 so a total of 0 cannot divide by zero.
        int count = Math.max(1, total);
        // Slots are spread evenly and offset by half a step. With total 4, slot 0 sits at 45
        // degrees and slot 1 at 135, so no guard sits on the ring's axes. A slot at or above total
        // wraps onto an earlier slot's angle.
        double angle = 2.0 * Math.PI * slot / count + Math.PI / count;
        // 0.017453292 is pi/180, turning the wagon's body rotation from degrees to radians. The
        // sign is flipped before rotating the local offset.
        float yaw = -wagon.f_20883_ * 0.017453292F;
        // The local z offset is 1.8 times the radius, so with radius 3 the ring reaches 3 blocks
        // to the sides and 5.4 blocks along the other axis.
        Vec3 local = new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius * 1.8);
        return wagon.m_20182_().m_82549_(local.m_82524_(yaw));
    }

    public static boolean isCaravanMember(Entity entity) {
        return entity.getPersistentData().m_128403_(TAG_WAGON);
    }

    public static boolean hasRole(Entity entity, String role) {
        CompoundTag data = entity.getPersistentData();
        // Needs the wagon tag as well as the role, so a stray role tag alone does not count.
        return data.m_128403_(TAG_WAGON) && role.equals(data.m_128461_(TAG_ROLE));
    }

    @Nullable
    public static UUID wagonIdOf(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128403_(TAG_WAGON) ? data.m_128342_(TAG_WAGON) : null;
    }

    @Nullable
    public static WagonEntity findWagon(Level level, UUID wagonId) {
        if (level instanceof ServerLevel serverLevel
                && serverLevel.m_8791_(wagonId) instanceof WagonEntity wagon && wagon.m_6084_()) {
            return wagon;
        }
        return null;
    }

    /**
     * Give a tagged guard a working AI: escort and retaliation goals, an attack goal if it has none,
     * and the configured aggro stance.
     */
    public static void applyCaravanAi(Mob guard) {
        UUID wagonId = wagonIdOf(guard);
        // Only entities tagged with both a wagon and the guard role are changed. Horses and pack
        // animals are left alone.
        if (wagonId == null || !hasRole(guard, ROLE_GUARD)) {
            return;
        }

        if (ConfigManager.get().guards.clearDefaultTargeting) {
            // Drop every default target goal; the guard only hits back when hurt.
            guard.f_21346_.m_262460_(g -> true);
            if (guard instanceof PathfinderMob pathfinder) {
                // Only a PathfinderMob gets this goal, because the goal's constructor takes one.
                guard.f_21346_.m_25352_(3, new HurtByTargetGoal(pathfinder));
            }
        } else {
            // Only the old retaliation goal is removed here. The guard keeps its own targeting.
            guard.f_21346_.m_262460_(g -> g instanceof CaravanRetaliateGoal);
        }
        // Any earlier escort goal is removed first, so repeated calls leave exactly one.
        guard.f_21345_.m_262460_(g -> g instanceof EscortWagonGoal);
        guard.f_21345_.m_25352_(1, new EscortWagonGoal(guard, wagonId));
        guard.f_21346_.m_25352_(1, new CaravanRetaliateGoal(guard, wagonId));
        ensureAttackGoal(guard);
        applyAggroState(guard);
    }

    /**
     * Add a melee attack goal if this guard has none of its own.
     *
     * <p>Any goal whose class name contains "attack" counts as its own attack goal, so no second one is
     * stacked on top.</p>
     */
    private static void ensureAttackGoal(Mob guard) {
        if (!(guard instanceof PathfinderMob pathfinder)) {
            return;
        }
        boolean hasOwn = false;
        for (WrappedGoal wrapped : guard.f_21345_.m_148105_()) {
            String name = wrapped.m_26015_().getClass().getSimpleName().toLowerCase(Locale.ROOT);
            // The check goes by class name, so any goal with "attack" in its name blocks the
            // fallback, whatever it does.
            if (name.contains("attack")) {
                hasOwn = true;
                break;
            }
        }
        if (!hasOwn) {
            // Priority 8 ranks below the escort goal at 1.
            guard.f_21345_.m_25352_(8, new MeleeAttackGoal(pathfinder, 1.1D, true));
        }
    }

    /**
     * Set the configured aggro stance through a {@code setAggroState(int)} method, if the guard's class
     * hierarchy has one. A negative configured state leaves the guard untouched.
     */
    private static void applyAggroState(Mob guard) {
        int state = ConfigManager.get().guards.recruitsAggroState;
        if (state < 0) {
            return;
        }
        Class<?> type = guard.getClass();
        // getDeclaredMethod sees only one class's own methods, so the search climbs the
        // superclasses. The first match wins.
        while (type != null) {
            try {
                java.lang.reflect.Method method = type.getDeclaredMethod("setAggroState", int.class);
                method.setAccessible(true);
                method.invoke(guard, state);
                return;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | RuntimeException e) {
                Cynemex.LOGGER.debug("Could not set the aggro stance on {}", guard.m_6095_(), e);
                return;
            }
        }
    }

    /**
     * Pull a wagon's whole escort onto a threat.
     *
     * <p>Creative and spectator players, other wagons and members of this caravan are ignored, as are
     * guards that have routed.</p>
     */
    public static void alertEscort(WagonEntity wagon, LivingEntity attacker) {
        if (!(wagon.m_9236_() instanceof ServerLevel level) || attacker == null || !attacker.m_6084_()) {
            return;
        }
        if (attacker instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }
        // Members of this caravan, including its own horses and pack animals, never draw the
        // escort onto each other.
        if (attacker instanceof WagonEntity || wagon.m_20148_().equals(wagonIdOf(attacker))) {
            return;
        }
        for (Mob guard : escortOf(level, wagon)) {
            // The attacker is skipped even when it belongs to the escort, so it is never told to
            // target itself.
            if (guard == attacker || CaravanMorale.hasRouted(guard)) {
                continue;
            }
            guard.m_6703_(attacker);
            guard.m_6710_(attacker);
        }
    }

    /** The living, unrouted members of a wagon's escort, in escort order. */
    private static List<Mob> escortOf(ServerLevel level, WagonEntity wagon) {
        List<Mob> escort = new ArrayList<>();
        for (UUID id : wagon.getGuards()) {
            // Ids whose entity is missing, dead, not a Mob or routed are dropped, and the wagon's
            // order is kept.
            if (level.m_8791_(id) instanceof Mob guard && guard.m_6084_() && !CaravanMorale.hasRouted(guard)) {
                escort.add(guard);
            }
        }
        return escort;
    }

    /**
     * Keep an escort from chasing targets away from the wagon.
     *
     * <p>A guard whose target is not defensible (dead, removed, part of this caravan, or farther from the
     * wagon than {@code defendRadius}) drops that target.</p>
     *
     * @param recall  also teleport back any guard that is farther than {@code followDistance} from the
     *                wagon
     */
    public static void enforceEscortDiscipline(WagonEntity wagon, boolean recall) {
        if (!(wagon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CaravanSettings.Guards config = ConfigManager.get().guards;
        double defend = config.defendRadius;
        double follow = config.followDistance;
        UUID wagonId = wagon.m_20148_();

        for (Mob guard : escortOf(level, wagon)) {
            LivingEntity target = guard.m_5448_();
            if (target != null && !isDefensibleTarget(wagon, wagonId, target, defend)) {
                guard.m_6710_(null);
                guard.m_6703_(null);
            }
            // Recall uses horizontal distance only, so a guard far above or below the wagon but
            // close on the map is not teleported.
            if (recall && horizontalDistanceSqr(guard, wagon) > follow * follow) {
                teleportBeside(guard, wagon);
            }
        }
    }

    /** Whether an escort should fight {@code target}. */
    private static boolean isDefensibleTarget(WagonEntity wagon, UUID wagonId, LivingEntity target, double defendRadius) {
        if (!target.m_6084_() || target.m_213877_()) {
            return false;
        }
        // Never hunt the thing we are escorting.
        if (target == wagon || target instanceof WagonEntity || wagonId.equals(wagonIdOf(target))) {
            return false;
        }
        // This is a full 3D check compared as squares, so a defendRadius of 10 allows a squared
        // distance of up to 100.
        return target.m_20280_(wagon) <= defendRadius * defendRadius;
    }

    /** Squared distance on the horizontal plane only. */
    public static double horizontalDistanceSqr(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_();
        double dz = a.m_20189_() - b.m_20189_();
        return dx * dx + dz * dz;
    }

    /** Put a guard beside the wagon on real ground, for when it has been left behind. */
    public static void teleportBeside(Mob guard, WagonEntity wagon) {
        if (!(guard.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Up to 12 tries at 2 to 5 blocks from the wagon. If all of them collide, the guard stays
        // where it is.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = guard.m_217043_().m_188500_() * Math.PI * 2.0;
            double radius = 2.0 + guard.m_217043_().m_188500_() * 3.0;
            int x = Mth.m_14107_(wagon.m_20185_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(wagon.m_20189_() + Math.sin(angle) * radius);
            // The column is loaded before its height is read.
            RouteGenerator.ensureLoaded(level, x, z);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The guard's box is shifted to the candidate spot and tested there before the move.
            if (level.m_45756_(guard, guard.m_20191_().m_82386_(x + 0.5 - guard.m_20185_(),
                    y - guard.m_20186_(), z + 0.5 - guard.m_20189_()))) {
                guard.m_6021_(x + 0.5, y, z + 0.5);
                guard.m_21573_().m_26573_();
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //  Spawning
    // ---------------------------------------------------------------------------------------------------

    /**
     * Spawn a wagon's guards and mounts.
     *
     * <p>When the wagon's type lists its escort explicitly, each entry is spawned with its named kit and
     * a count between its min and max. Otherwise guards come from the weighted kit pool.</p>
     */
    public static void spawnEscort(ServerLevel level, WagonEntity wagon, ActiveCaravan record) {
        RandomSource random = level.m_213780_();
        CaravanSettings.Guards config = ConfigManager.get().guards;
        CaravanType type = wagon.type();

        if (type != null && !type.escort.isEmpty()) {
            int slot = 0;
            for (CaravanType.EscortEntry entry : type.escort) {
                GuardKit kit = kitByName(entry.kit);
                if (kit == null) {
                    warnOnce(entry.kit, "is not a configured guard kit");
                    continue;
                }
                // An inclusive range: min 2 and max 4 gives 2, 3 or 4. If max is not above min,
                // exactly min spawn, and a negative min spawns none.
                int count = entry.min + (entry.max > entry.min ? random.m_188503_(entry.max - entry.min + 1) : 0);
                for (int i = 0; i < count; i++) {
                    Mob guard = spawnGuard(level, wagon, record, random, 3.0, 6.0, kit);
                    if (guard != null) {
                        // Slots run on across all escort entries. A failed spawn takes no slot, so
                        // the numbers have no gaps.
                        markSlot(guard, slot++);
                    }
                }
            }
            return;
        }

        // Without a type, the global bounds are ordered first, so a swapped min and max in the
        // config still work.
        int min = type != null ? type.minGuardsPerWagon : Math.min(config.minCount, config.maxCount);
        int max = type != null ? type.maxGuardsPerWagon : Math.max(config.minCount, config.maxCount);
        // This keeps the bound passed to the random call positive even when a type's max is below
        // its min.
        max = Math.max(min, max);
        int count = min + (max > min ? random.m_188503_(max - min + 1) : 0);

        for (int i = 0; i < count; i++) {
            Mob guard = spawnGuard(level, wagon, record, random, 3.0, 6.0, null);
            if (guard != null) {
                // Here the slot is the loop index, so a failed spawn leaves its slot unused.
                markSlot(guard, i);
            }
        }
    }

    /** A configured kit by name, or {@code null} if there is no such kit. */
    @Nullable
    private static GuardKit kitByName(String name) {
        for (GuardKit kit : ConfigManager.get().guards.kits) {
            // Names match regardless of case, and the first match wins. A kit with no name never
            // matches.
            if (kit.name != null && kit.name.equalsIgnoreCase(name)) {
                return kit;
            }
        }
        return null;
    }

    /** Spawn the first reinforcement wave now and queue the rest. */
    public static void spawnReinforcements(ServerLevel level, WagonEntity wagon, ServerPlayer target) {
        LootTierDef tier = wagon.tier();
        if (tier == null || tier.reinforcementCount <= 0) {
            return;
        }
        int waves = Math.max(1, tier.reinforcementWaves);
        // Integer division, at least 1 per wave. A count of 10 over 3 waves spawns 3 per wave, 9
        // in all. A count of 2 over 5 waves spawns 1 per wave, 5 in all.
        int perWave = Math.max(1, tier.reinforcementCount / waves);
        spawnReinforcementWave(level, wagon, perWave, target);
        for (int wave = 1; wave < waves; wave++) {
            // Wave n is queued n times the delay after now, and the delay is at least 20 ticks.
            // With a delay of 100, waves 1 and 2 arrive at 100 and 200.
            CaravanManager.queueReinforcement(level, wagon.m_20148_(), perWave,
                    (long) wave * Math.max(20, tier.reinforcementDelayTicks));
        }
        CaravanMessages.broadcastNearby(level, wagon, "cynemex.hud.reinforcements", ChatFormatting.RED);
    }

    /**
     * Raise a band of mobs around the wagon, built and equipped from a {@link GuardKit}.
     *
     * @param kitName a configured guard kit, so the band dresses and fights like a named faction
     */
    public static List<Mob> spawnBand(ServerLevel level, WagonEntity wagon, String kitName, int count,
                                                double minRadius, double maxRadius) {
        List<Mob> band = new ArrayList<>();
        GuardKit kit = kitByName(kitName);
        if (kit == null) {
            warnOnce(kitName, "is not a configured guard kit");
            return band;
        }
        RandomSource random = level.m_213780_();
        for (int i = 0; i < count; i++) {
            // A kit whose entities all fail to resolve falls back to the configured fallback
            // entity.
            EntityType<?> type = pickEntity(kit, random);
            if (type == null) {
                continue;
            }
            Mob bandit = spawnBeside(level, wagon, type, minRadius, maxRadius);
            if (bandit == null) {
                continue;
            }
            // Band members get no wagon tag and are not added to any wagon or record.
            bandit.m_21530_();
            level.m_7967_(bandit);
            equipGuard(bandit, kit);
            // Deliberately untagged: a band belongs to no wagon.
            band.add(bandit);
        }
        return band;
    }

    /** Spawn {@code count} standard guards a distance away, aimed at {@code target} if one is given. */
    public static void spawnReinforcementWave(ServerLevel level, WagonEntity wagon, int count, @Nullable ServerPlayer target) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < count; i++) {
            Mob guard = spawnGuard(level, wagon, null, random, 14.0, 22.0, null);
            if (guard != null && target != null) {
                guard.m_6710_(target);
                guard.m_6703_(target);
            }
        }
    }

    @Nullable
    private static Mob spawnGuard(ServerLevel level, WagonEntity wagon, @Nullable ActiveCaravan record,
                                  RandomSource random, double minRadius, double maxRadius,
                                  @Nullable GuardKit forcedKit) {
        // Without a forced kit, pick one honouring the wagon type's kit list.
        GuardKit kit = forcedKit != null ? forcedKit : pickKit(random, wagon.type());
        EntityType<?> type = pickEntity(kit, random);
        if (type == null) {
            // The key is the same for every kit, so this warning is logged at most once per
            // warning reset.
            warnOnce("<no kit>", "resolved to no registered entity");
            return null;
        }

        Mob guard = spawnBeside(level, wagon, type, minRadius, maxRadius);
        if (guard == null) {
            return null;
        }
        // Tagged before it joins the level.
        mark(guard, wagon.m_20148_(), ROLE_GUARD);
        // Persistent, so the guard does not despawn.
        guard.m_21530_();
        level.m_7967_(guard);

        if (kit != null) {
            equipGuard(guard, kit);
        }
        // Set morale after the equipment is applied.
        CaravanMorale.setResolve(guard, kit);

        // Reinforcements pass no record, so the active caravan is looked up by wagon id. If none
        // is found, the guard is tracked only on the wagon.
        ActiveCaravan caravan = record != null ? record : CaravanState.get(level.m_7654_()).byWagon(wagon.m_20148_());
        if (kit != null) {
            // Mounted only after the guard is in the level and equipped, because the mount is
            // placed at the guard's position and rotation.
            mountGuard(level, wagon, guard, kit, caravan);
        }

        if (caravan != null) {
            caravan.guards.add(guard.m_20148_());
        }
        wagon.addGuard(guard.m_20148_());
        return guard;
    }

    /**
     * Spawn the wagon's draught animals. Types without their own draught settings fall back to the global
     * {@link CaravanSettings.Wagon} horse options; guards are added separately via {@link #spawnEscort}.
     */
    public static void spawnDraughtAnimals(ServerLevel level, WagonEntity wagon, ActiveCaravan record) {
        CaravanSettings.Wagon config = ConfigManager.get().wagon;
        CaravanType caravanType = wagon.type();
        // The global switch also turns off draught animals that a caravan type configures itself.
        if (!config.horsesEnabled) {
            return;
        }

        String entityId = caravanType != null && !caravanType.draughtEntity.isBlank()
                ? caravanType.draughtEntity : config.horseEntity;
        // A type's draught count of 0 means no animals. Only a negative count falls back to the
        // global horse count.
        int count = caravanType != null && caravanType.draughtCount >= 0
                ? caravanType.draughtCount : config.horseCount;
        if (count <= 0) {
            return;
        }
        EntityType<?> type = resolveType(entityId);
        if (type == null) {
            return;
        }

        // A pack-animal wagon carries its cargo on the draught animals, which are then tagged ROLE_PACK.
        boolean packsCargo = caravanType != null && caravanType.cargoOnPackAnimal;
        for (int i = 0; i < count; i++) {
            Mob horse = spawnBeside(level, wagon, type, 2.5, 3.5);
            if (horse == null) {
                continue;
            }
            mark(horse, wagon.m_20148_(), packsCargo ? ROLE_PACK : ROLE_HORSE);
            // Persistent, without AI of its own, and not invulnerable.
            horse.m_21530_();
            horse.m_21557_(true);
            horse.m_20331_(false);
            level.m_7967_(horse);
            wagon.addHorse(horse.m_20148_());
            // The record is used without a null check, so callers must pass one.
            record.horses.add(horse.m_20148_());

            if (packsCargo) {
                loadPackAnimal(level, wagon, horse, caravanType, record);
            }
        }
    }

    /**
     * Load loot into a pack animal's chest and put a rider from the type's rider kit on it.
     *
     * <p>The cargo is rolled from the wagon's loot tier and written through the animal's own save data.
     * The rider is marked ROLE_GUARD like any other guard.</p>
     */
    private static void loadPackAnimal(ServerLevel level, WagonEntity wagon, Mob animal,
                                       CaravanType caravanType, ActiveCaravan record) {
        if (!(animal instanceof net.minecraft.world.entity.animal.horse.AbstractChestedHorse chested)) {
            Cynemex.LOGGER.warn("Caravan type '{}' packs its cargo on {}, which has no chest.",
                    caravanType.id, animal.m_6095_());
        } else {
            CompoundTag tag = new CompoundTag();
            // The chest contents are changed by editing a copy of the animal's save data and
            // loading it back, so the flags and items go in along with the animal's other saved
            // state.
            chested.m_7380_(tag);
            tag.m_128379_("ChestedHorse", true);
            tag.m_128379_("Tame", true);

            LootTierDef tier = wagon.tier();
            if (tier != null) {
                net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
                // Cargo starts at slot 2 and fills at most up to slot 16.
                int slot = 2;
                for (ItemStack stack : tier.roll(level.m_213780_())) {
                    if (stack.m_41619_() || slot > 16) {
                        continue;
                    }
                    CompoundTag entry = new CompoundTag();
                    stack.m_41739_(entry);
                    entry.m_128344_("Slot", (byte) slot++);
                    items.add(entry);
                }
                tag.m_128365_("Items", items);
            }
            chested.m_7378_(tag);
        }

        // The rider is still spawned when the animal has no chest, since only the cargo needs one.
        GuardKit riderKit = kitByName(caravanType.riderKit);
        if (riderKit == null) {
            return;
        }
        EntityType<?> riderType = pickEntity(riderKit, level.m_213780_());
        if (riderType == null) {
            return;
        }
        Entity rider = riderType.m_20615_(level);
        if (!(rider instanceof Mob riderMob)) {
            return;
        }
        riderMob.m_7678_(animal.m_20185_(), animal.m_20186_(), animal.m_20189_(), animal.m_146908_(), 0.0F);
        riderMob.m_6518_(level, level.m_6436_(animal.m_20183_()), MobSpawnType.EVENT, null, null);
        mark(riderMob, wagon.m_20148_(), ROLE_GUARD);
        riderMob.m_21530_();
        level.m_7967_(riderMob);
        equipGuard(riderMob, riderKit);
        CaravanMorale.setResolve(riderMob, riderKit);
        // The rider gets no slot tag.
        riderMob.m_7998_(animal, true);
        record.guards.add(riderMob.m_20148_());
        wagon.addGuard(riderMob.m_20148_());
    }

    private static void mountGuard(ServerLevel level, WagonEntity wagon, Mob guard,
                                   GuardKit kit, @Nullable ActiveCaravan record) {
        if (kit.mount == null || kit.mount.isBlank()) {
            return;
        }
        EntityType<?> mountType = resolveType(kit.mount);
        if (mountType == null) {
            return;
        }
        Entity mountEntity = mountType.m_20615_(level);
        if (!(mountEntity instanceof Mob mount)) {
            // An entity that is not a Mob is removed rather than left behind.
            if (mountEntity != null) {
                mountEntity.m_146870_();
            }
            return;
        }

        mount.m_7678_(guard.m_20185_(), guard.m_20186_(), guard.m_20189_(), guard.m_146908_(), 0.0F);
        mount.m_6518_(level, level.m_6436_(guard.m_20183_()), MobSpawnType.EVENT, null, null);
        mark(mount, wagon.m_20148_(), ROLE_HORSE);
        // Persistent, so the mount does not despawn.
        mount.m_21530_();

        // A positive mount health sets the maximum and then fills health to it. Zero or less keeps
        // the mob's own value.
        if (kit.mountHealth > 0.0) {
            applyAttribute(mount, Attributes.f_22276_, kit.mountHealth);
            mount.m_21153_(mount.m_21233_());
        }
        if (mount instanceof AbstractHorse horse) {
            horse.m_30651_(true);
            // Saddle it without a sound.
            horse.m_5853_(null);
        }

        level.m_7967_(mount);
        guard.m_7998_(mount, true);
        // The mount goes into the record only; the wagon's own horse list is not updated here.
        if (record != null) {
            record.horses.add(mount.m_20148_());
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //  Kit selection and equipment
    // ---------------------------------------------------------------------------------------------------

    /** Weighted choice between the configured kits. */
    @Nullable
    private static GuardKit pickKit(RandomSource random, @Nullable CaravanType type) {
        List<GuardKit> all = ConfigManager.get().guards.kits;
        // If the caravan type names its kits, only those can guard it (unless none of them exist).
        List<GuardKit> kits = all;
        if (type != null && !type.guardKits.isEmpty()) {
            List<GuardKit> filtered = new ArrayList<>();
            // The filtered list keeps the config's kit order, not the order the type names them
            // in. A kit matching several names is added once.
            for (GuardKit kit : all) {
                for (String name : type.guardKits) {
                    if (kit.name != null && kit.name.equalsIgnoreCase(name)) {
                        filtered.add(kit);
                        break;
                    }
                }
            }
            // If none of the type's names match, the full kit list is used rather than spawning no
            // guard.
            if (!filtered.isEmpty()) {
                kits = filtered;
            }
        }
        int totalWeight = 0;
        for (GuardKit kit : kits) {
            // A negative weight counts as zero, so that kit can only be chosen through the
            // all-zero fallback below.
            totalWeight += Math.max(0, kit.weight);
        }
        if (totalWeight <= 0) {
            // When every weight is zero the first kit is used. Null comes back only when there are
            // no kits at all.
            return kits.isEmpty() ? null : kits.get(0);
        }
        // The roll falls in [0, totalWeight), and each kit claims a run as long as its weight.
        // With weights 3 and 1, rolls 0 to 2 pick the first kit and 3 picks the second.
        int roll = random.m_188503_(totalWeight);
        for (GuardKit kit : kits) {
            roll -= Math.max(0, kit.weight);
            if (roll < 0) {
                return kit;
            }
        }
        // Reached only if the loop finds nothing.
        return kits.get(kits.size() - 1);
    }

    /** A random one of the kit's entities that resolve, else the configured fallback entity. */
    @Nullable
    private static EntityType<?> pickEntity(@Nullable GuardKit kit, RandomSource random) {
        List<EntityType<?>> pool = new ArrayList<>();
        if (kit != null) {
            for (String id : kit.entities) {
                EntityType<?> type = resolveType(id);
                if (type != null) {
                    pool.add(type);
                }
            }
        }
        // The fallback applies both when there is no kit and when none of its ids resolve, and it
        // can still be null.
        if (pool.isEmpty()) {
            return resolveType(ConfigManager.get().guards.fallbackEntity);
        }
        return pool.get(random.m_188503_(pool.size()));
    }

    /** Equip a guard from its kit, if the kit overrides equipment. */
    public static void equipGuard(Mob guard, GuardKit kit) {
        // Unless the kit overrides equipment, health, armour and rations are all left alone too.
        if (!kit.overrideEquipment) {
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemSpec spec = kit.slot(slot);
            if (spec == null || spec.isEmpty()) {
                continue;
            }
            ItemStack stack = spec.roll(guard.m_217043_());
            // An empty roll leaves the mob's existing item in that slot.
            if (!stack.m_41619_()) {
                guard.m_8061_(slot, stack);
                guard.m_21409_(slot, kit.armorDropChance);
            }
        }
        // Health is filled to the new maximum after it is set.
        if (kit.health > 0.0) {
            applyAttribute(guard, Attributes.f_22276_, kit.health);
            guard.m_21153_(guard.m_21233_());
        }
        // An armour value of 0 is applied and sets the armour to zero. Only a negative value
        // leaves it alone.
        if (kit.armor >= 0.0) {
            applyAttribute(guard, Attributes.f_22284_, kit.armor);
        }
        giveRations(guard, kit);
    }

    private static void applyAttribute(Mob guard, Attribute attribute, double value) {
        AttributeInstance instance = guard.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    /** Put the kit's food into the guard's own inventory, if it has one. */
    private static void giveRations(Mob guard, GuardKit kit) {
        if (kit.food == null || kit.food.isEmpty()) {
            return;
        }
        ItemStack ration = kit.food.roll(guard.m_217043_());
        if (ration.m_41619_()) {
            return;
        }
        // Reached reflectively so this does not become a hard dependency.
        SimpleContainer inventory = inventoryOf(guard);
        if (inventory != null) {
            inventory.m_19173_(ration);
        }
    }

    @Nullable
    private static SimpleContainer inventoryOf(Mob guard) {
        Class<?> type = guard.getClass();
        while (type != null) {
            try {
                java.lang.reflect.Method method = type.getDeclaredMethod("getInventory");
                method.setAccessible(true);
                Object result = method.invoke(guard);
                // A getInventory that returns something other than a SimpleContainer counts as no
                // inventory.
                return result instanceof SimpleContainer container ? container : null;
            } catch (NoSuchMethodException e) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | RuntimeException e) {
                Cynemex.LOGGER.debug("Could not reach the inventory of {}", guard.m_6095_(), e);
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------
    //  Placement
    // ---------------------------------------------------------------------------------------------------

    /**
     * Spawn a mob of the given type in a ring around the wagon, on the surface.
     *
     * <p>Finishes with {@code finalizeSpawn}. The mob is not yet added to the level.</p>
     */
    @Nullable
    private static Mob spawnBeside(ServerLevel level, WagonEntity wagon, EntityType<?> type,
                                   double minRadius, double maxRadius) {
        RandomSource random = level.m_213780_();
        Entity entity = type.m_20615_(level);
        // Only Mob types can be placed. Anything else is removed and yields null.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) {
                entity.m_146870_();
            }
            return null;
        }

        // Prefer a spot with no fluid in it or below it.
        BlockPos spawnPos = null;
        BlockPos firstColumn = null;
        // Up to 16 tries in the ring between minRadius and maxRadius. The loop stops at the first
        // dry spot.
        for (int attempt = 0; attempt < 16 && spawnPos == null; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double radius = minRadius + random.m_188500_() * (maxRadius - minRadius);
            int x = Mth.m_14107_(wagon.m_20185_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(wagon.m_20189_() + Math.sin(angle) * radius);
            BlockPos column = RouteGenerator.onSurface(level, x, z);
            if (firstColumn == null) {
                firstColumn = column;
            }
            if (level.m_6425_(column).m_76178_() && level.m_6425_(column.m_7495_()).m_76178_()) {
                spawnPos = column;
            }
        }
        if (spawnPos == null) {
            // With no dry spot, the first column tried is used even if it is wet. The wagon's own
            // block is used only if no column was found.
            spawnPos = firstColumn != null ? firstColumn : wagon.m_20183_();
        }
        mob.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
                wagon.m_146908_(), 0.0F);
        mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
        return mob;
    }

    // ---------------------------------------------------------------------------------------------------
    //  Resolution with validation
    // ---------------------------------------------------------------------------------------------------

    /**
     * Resolve a namespaced id to a registered entity type. Warns once per bad id.
     *
     * @return the type, or {@code null} if the id is blank, malformed or unregistered
     */
    @Nullable
    public static EntityType<?> resolveType(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        // A malformed id yields null here, and it is warned about instead of throwing.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            warnOnce(id, "is not a valid entity id");
            return null;
        }
        // The registry answers an unknown id with its default entry, so the key is checked first.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(location)
                ? ForgeRegistries.ENTITY_TYPES.getValue(location) : null;
        if (type == null) {
            warnOnce(id, "is not registered on this server");
            return null;
        }
        return type;
    }

    private static void warnOnce(String id, String reason) {
        // Keyed by id alone, so an id warned for one reason is not warned again for another until
        // the warnings are reset.
        if (WARNED_IDS.add(id)) {
            Cynemex.LOGGER.warn("Caravan entity '{}' {} - run '/caravan probe <namespace>' to list valid ids.", id, reason);
        }
    }

    /** Forget previously-warned ids, so they are reported again. */
    public static void resetWarnings() {
        WARNED_IDS.clear();
    }
}
