package com.cynemex.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Forge config for the whole mod.
 *
 * Holds every number worth tuning: spawn cadence, waypoint sampling, wagon and guard stats,
 * which mobs count as guards, the loot weights.
 */
public final class CaravanConfig {

    /**
     * Assigned last in the static initializer, after every value below has been defined on the
     * same builder. The values only hold what is in the file once this spec has been registered
     * with Forge and the config has loaded.
     */
    public static final ForgeConfigSpec SPEC;

    // ---------------------------------------------------------------- spawning
    public static final ForgeConfigSpec.BooleanValue SPAWN_ENABLED;
    /**
     * Both interval bounds share the range 200 to 1,728,000, so a file can hold the minimum above
     * the maximum. minInterval() and maxInterval() at the bottom of the class read the pair and
     * put it back in order.
     */
    public static final ForgeConfigSpec.IntValue MIN_SPAWN_INTERVAL;
    public static final ForgeConfigSpec.IntValue MAX_SPAWN_INTERVAL;
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_CYNEMEX;
    /**
     * The two distance ranges overlap (0 to 4096 and 16 to 8192), so the spec does not stop the
     * minimum from being set above the maximum. Unlike the interval and guard-count pairs, this
     * pair has no ordering accessor in this class.
     */
    public static final ForgeConfigSpec.IntValue MIN_PLAYER_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAX_PLAYER_DISTANCE;
    /**
     * The list validator only checks that each element is a String. A misspelt or unknown
     * dimension id therefore passes the spec unchanged.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SPAWN_DIMENSIONS;

    // ------------------------------------------------------------------ routes
    public static final ForgeConfigSpec.BooleanValue PREFER_SAVED_ROUTES;
    public static final ForgeConfigSpec.IntValue RANDOM_ROUTE_LENGTH;
    /**
     * With the default spacing of 12 and a saved leg 300 blocks long, re-sampling would give about
     * 25 intermediate points. The range 4 to 64 bounds how dense or sparse that sampling can get.
     */
    public static final ForgeConfigSpec.IntValue WAYPOINT_SPACING;
    public static final ForgeConfigSpec.IntValue ARRIVAL_RADIUS;

    // ------------------------------------------------------------------ wagon
    public static final ForgeConfigSpec.DoubleValue WAGON_HEALTH;
    public static final ForgeConfigSpec.DoubleValue WAGON_ARMOR;
    public static final ForgeConfigSpec.DoubleValue WAGON_SPEED;
    public static final ForgeConfigSpec.IntValue WAGON_LIFETIME;
    /**
     * Defined while the wagon section is open, so its file key is wagon.threatMemoryTicks even
     * though it sets how long guards keep chasing someone.
     */
    public static final ForgeConfigSpec.IntValue THREAT_MEMORY;
    public static final ForgeConfigSpec.BooleanValue HORSES_ENABLED;
    /**
     * Stored as a plain string with a string default. The spec checks only its type, not that the
     * id names a registered entity.
     */
    public static final ForgeConfigSpec.ConfigValue<String> HORSE_ENTITY;

    // ------------------------------------------------------------------ guards
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GUARD_ENTITIES;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_FALLBACK_ENTITY;
    /**
     * Both counts share the range 0 to 32 and may be entered in either order; read them through
     * minGuards() and maxGuards(). With both set to 0 the normalised range is 0 to 0.
     */
    public static final ForgeConfigSpec.IntValue MIN_GUARDS;
    public static final ForgeConfigSpec.IntValue MAX_GUARDS;
    public static final ForgeConfigSpec.DoubleValue GUARD_FOLLOW_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue GUARD_TELEPORT_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue GUARD_SPEED;
    public static final ForgeConfigSpec.BooleanValue GUARD_CLEAR_DEFAULT_TARGETING;
    /**
     * -1 is the sentinel for no override. The range -1 to 3 keeps every other integer out of the
     * spec.
     */
    public static final ForgeConfigSpec.IntValue GUARD_AGGRO_STATE;
    public static final ForgeConfigSpec.BooleanValue GUARD_HOSTILE_ON_SIGHT;
    public static final ForgeConfigSpec.DoubleValue GUARD_AGGRO_RADIUS;
    public static final ForgeConfigSpec.DoubleValue GUARD_DEFEND_RADIUS;
    public static final ForgeConfigSpec.IntValue GUARD_RECALL_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue GUARD_FRIENDLY_FIRE;
    public static final ForgeConfigSpec.IntValue GUARD_CLEANUP_DELAY;

    /**
     * This and the fields down to GUARD_FOOD_COUNT are defined inside the nested equipment
     * section, so their keys sit under guards.equipment.
     */
    public static final ForgeConfigSpec.BooleanValue GUARD_EQUIPMENT_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_ARMOR_HEAD;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_ARMOR_CHEST;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_ARMOR_LEGS;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_ARMOR_FEET;
    /**
     * A probability from 0.0 to 1.0 applied to each armour piece on its own, not to the set as a
     * whole.
     */
    public static final ForgeConfigSpec.DoubleValue GUARD_ARMOR_DROP_CHANCE;
    public static final ForgeConfigSpec.ConfigValue<String> GUARD_FOOD;
    public static final ForgeConfigSpec.IntValue GUARD_FOOD_COUNT;

    // -------------------------------------------------------------------- loot
    public static final ForgeConfigSpec.IntValue LOOT_WEIGHT_POOR;
    public static final ForgeConfigSpec.IntValue LOOT_WEIGHT_AVERAGE;
    /**
     * Its file key is weightPerfect, not a name matching this field, so search the file for
     * weightPerfect when tuning the rich grade.
     */
    public static final ForgeConfigSpec.IntValue LOOT_WEIGHT_RICH;

    // --------------------------------------------------------- announcements
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_DEPARTURE;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_COORDINATES;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_DESTROYED;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_ARRIVAL;

    static {
        // comment() attaches only to the next define or push. Each push nests later keys under
        // that section until its matching pop, so sections must be closed in reverse order before
        // build().
        var b = new ForgeConfigSpec.Builder();

        // Opens the spawning section, so the keys below land in the file as spawning.enabled,
        // spawning.minIntervalTicks and so on until the pop.
        b.comment("When and where cynemex set out.").push("spawning");
        SPAWN_ENABLED = b.comment("Master switch for the automatic spawn timer. /caravan spawn still works when false.")
                .define("enabled", true);
        MIN_SPAWN_INTERVAL = b.comment("Shortest gap between two automatic cynemex, in ticks. 20 ticks = 1 second, 72000 = 1 hour.")
                .defineInRange("minIntervalTicks", 48000, 200, 1_728_000);
        MAX_SPAWN_INTERVAL = b.comment("Longest gap between two automatic cynemex, in ticks. The real gap is rolled between the two.")
                .defineInRange("maxIntervalTicks", 96000, 200, 1_728_000);
        MAX_ACTIVE_CYNEMEX = b.comment("The timer will not fire while this many cynemex are already on the road.")
                .defineInRange("maxActiveCynemex", 2, 1, 32);
        MIN_PLAYER_DISTANCE = b.comment("A caravan never spawns closer than this (in blocks) to a player.")
                .defineInRange("minPlayerDistance", 96, 0, 4096);
        MAX_PLAYER_DISTANCE = b.comment("...nor further away than this. Keeps cynemex inside loaded, playable terrain.")
                .defineInRange("maxPlayerDistance", 384, 16, 8192);
        SPAWN_DIMENSIONS = b.comment("Dimensions the automatic timer may pick from.")
                .defineList("dimensions", List.of("minecraft:overworld"), o -> o instanceof String);
        b.pop();

        b.comment("How a caravan decides where to walk.").push("routes");
        PREFER_SAVED_ROUTES = b.comment("Use a route saved with the Caravan Wand when one exists for the chosen dimension.",
                        "When false, or when no route is saved, a random route is generated instead.")
                .define("preferSavedRoutes", true);
        RANDOM_ROUTE_LENGTH = b.comment("Length in blocks of an automatically generated route.")
                .defineInRange("randomRouteLength", 400, 32, 8192);
        WAYPOINT_SPACING = b.comment("Saved routes are re-sampled at this spacing (blocks) so vanilla pathfinding can cope",
                        "with waypoints that are hundreds of blocks apart. Smaller = follows your line more exactly.")
                .defineInRange("waypointSpacing", 12, 4, 64);
        ARRIVAL_RADIUS = b.comment("How close (blocks) the wagon must get to a waypoint before moving on to the next.")
                .defineInRange("arrivalRadius", 4, 1, 32);
        b.pop();

        b.comment("The wagon entity itself.").push("wagon");
        // No comment() call precedes health or armor, so both appear in the file without a
        // description.
        WAGON_HEALTH = b.defineInRange("health", 150.0, 1.0, 4096.0);
        WAGON_ARMOR = b.defineInRange("armor", 8.0, 0.0, 30.0);
        WAGON_SPEED = b.comment("Movement speed attribute. Villagers use 0.5, zombies 0.23; a loaded wagon should be slower.")
                .defineInRange("speed", 0.22, 0.01, 2.0);
        WAGON_LIFETIME = b.comment("A caravan that never reaches its destination is removed after this many ticks. 0 = never.")
                .defineInRange("lifetimeTicks", 72000, 0, 1_728_000);
        THREAT_MEMORY = b.comment("How long (ticks) guards keep hunting somebody who attacked the caravan.")
                .defineInRange("threatMemoryTicks", 600, 20, 24_000);
        HORSES_ENABLED = b.comment("Spawn two draught animals in front of the wagon. Damage dealt to them is passed to the wagon.")
                .define("horsesEnabled", true);
        HORSE_ENTITY = b.comment("Entity id used for the draught animals.")
                .define("horseEntity", "minecraft:horse");
        b.pop();

        // Because push follows this comment() directly, the two lines describe the guards section
        // itself rather than its first entry.
        b.comment("The escort. Ids are resolved at runtime, so Recruits is optional.",
                        "Run '/caravan probe recruits' in game to print every entity id that mod registered.")
                .push("guards");
        GUARD_ENTITIES = b.comment("Guards are picked at random from this list. Ids that are not registered are skipped",
                        "(with a warning in the log) and the fallback entity is used instead.",
                        "Every id Recruits 1.20.1 registers: recruit, recruit_shieldman, bowman, crossbowman,",
                        "nomad, horseman, scout, messenger, captain, patrol_leader, siege_engineer, villager_noble.",
                        "The four below are the rank and file; leaders and horsemen have their own AI and are",
                        "better left out of an escort.")
                .defineList("entities", List.of(
                                "recruits:recruit",
                                "recruits:recruit_shieldman",
                                "recruits:bowman",
                                "recruits:crossbowman"),
                        o -> o instanceof String);
        GUARD_FALLBACK_ENTITY = b.comment("Used when none of the ids above resolve - i.e. when Recruits is not installed.")
                .define("fallbackEntity", "minecraft:pillager");
        // Neither count has a comment, and both accept the same range, which is why the ordering
        // is fixed in code rather than in the spec.
        MIN_GUARDS = b.defineInRange("minCount", 2, 0, 32);
        MAX_GUARDS = b.defineInRange("maxCount", 4, 0, 32);
        GUARD_FOLLOW_DISTANCE = b.comment("Guards walk back to the wagon once they drift further than this many blocks.")
                .defineInRange("followDistance", 10.0, 2.0, 64.0);
        GUARD_TELEPORT_DISTANCE = b.comment("A guard left this far behind (stuck on terrain, for example) is teleported back.")
                .defineInRange("teleportDistance", 40.0, 8.0, 256.0);
        GUARD_SPEED = b.comment("Path speed multiplier used when a guard is catching up with the wagon.")
                .defineInRange("followSpeed", 1.15, 0.1, 4.0);
        GUARD_CLEAR_DEFAULT_TARGETING = b.comment("Strip the entity's own target goals and leave only plain retaliation.",
                        "Off by default: clearing the list also throws away the soldier mod's own",
                        "hurt-by-target goal, which is one of the things that makes an escort fight back.",
                        "Turn it on only if your guard entities pick fights you do not want.")
                .define("clearDefaultTargeting", false);
        GUARD_AGGRO_STATE = b.comment("Optional stance override for Recruits soldiers, applied on spawn.",
                        "Verified against Recruits 1.20.1-1.15.2: 0 and 3 answer hostile mobs only,",
                        "1 is Aggressive (also attacks enemy players on sight), 2 is Raid.",
                        "-1 leaves the entity's own default alone, which is what you want unless the",
                        "escort still refuses to fight back.")
                .defineInRange("recruitsAggroState", -1, -1, 3);
        GUARD_HOSTILE_ON_SIGHT = b.comment("When true, guards attack any player who comes within aggroRadius instead of waiting to be hit.")
                .define("hostileOnSight", false);
        GUARD_AGGRO_RADIUS = b.comment("Sight range used only when hostileOnSight is on.")
                .defineInRange("aggroRadius", 20.0, 4.0, 128.0);
        GUARD_DEFEND_RADIUS = b.comment("The leash. Guards only fight targets inside this radius OF THE WAGON, and walk",
                        "back the moment they stray past it themselves. Raise it and the escort will chase",
                        "raiders further but leave the cargo unattended; lower it and they hug the wagon.")
                .defineInRange("defendRadius", 24.0, 4.0, 128.0);
        GUARD_RECALL_INTERVAL = b.comment("Every this many ticks, any guard that drifted past followDistance is teleported",
                        "back beside the wagon. 3600 = 3 minutes. 0 disables the recall.")
                .defineInRange("recallIntervalTicks", 3600, 0, 72_000);
        GUARD_FRIENDLY_FIRE = b.comment("When false, members of the same caravan cannot damage each other at all, so a",
                        "stray arrow or a missed swing never turns the escort on itself.")
                .define("friendlyFire", false);
        GUARD_CLEANUP_DELAY = b.comment("Ticks the surviving escort sticks around after the wagon is destroyed before despawning.")
                .defineInRange("cleanupDelayTicks", 1200, 0, 72_000);

        // Pushed while guards is still open, so these keys nest one level deeper. The pop after
        // foodCount closes equipment, and the pop after that closes guards.
        b.comment("Gear handed to every guard on spawn, replacing whatever it spawned with.").push("equipment");
        GUARD_EQUIPMENT_ENABLED = b.comment("Turn off to let guards keep the kit their own mod gave them.")
                .define("giveEquipment", true);
        // This comment attaches only to armorHead. The three slots that follow are defined without
        // descriptions, though the empty-string rule is stated for all four.
        GUARD_ARMOR_HEAD = b.comment("Item id per armour slot. Leave a slot empty (\"\") to not touch it.")
                .define("armorHead", "minecraft:diamond_helmet");
        // Like the other slot ids, this is a free string. The spec does not check that it names a
        // registered item.
        GUARD_ARMOR_CHEST = b.define("armorChest", "minecraft:diamond_chestplate");
        GUARD_ARMOR_LEGS = b.define("armorLegs", "minecraft:diamond_leggings");
        GUARD_ARMOR_FEET = b.define("armorFeet", "minecraft:diamond_boots");
        GUARD_ARMOR_DROP_CHANCE = b.comment("Chance each armour piece drops when a guard dies. Kept at 0 by default:",
                        "a few guards in full diamond per caravan would otherwise be a better payout",
                        "than the cargo itself. 1.0 means always drop.")
                .defineInRange("armorDropChance", 0.0, 0.0, 1.0);
        GUARD_FOOD = b.comment("Food placed in the guard's own inventory. Recruits soldiers eat from there to heal",
                        "and keep their morale up; entities without an inventory simply skip this.")
                .define("food", "minecraft:cooked_beef");
        // With the default of 16, a guard receives one stack of the food item. 0 is allowed and
        // means no food is placed.
        GUARD_FOOD_COUNT = b.defineInRange("foodCount", 16, 0, 64);
        b.pop();

        // Closes guards. Without it the loot and notifications sections would nest inside guards,
        // and their file keys would change.
        b.pop();

        // The comment describes the section as a whole, because push follows it directly.
        b.comment("Relative chance of each cargo grade. They do not have to add up to 100.").push("loot");
        LOOT_WEIGHT_POOR = b.defineInRange("weightPoor", 55, 0, 10_000);
        LOOT_WEIGHT_AVERAGE = b.defineInRange("weightAverage", 35, 0, 10_000);
        LOOT_WEIGHT_RICH = b.defineInRange("weightPerfect", 10, 0, 10_000);
        b.pop();

        b.comment("Chat broadcasts.").push("notifications");
        ANNOUNCE_DEPARTURE = b.define("onDeparture", true);
        ANNOUNCE_COORDINATES = b.comment("Include the exact spawn coordinates in the departure message.")
                .define("includeCoordinates", true);
        ANNOUNCE_DESTROYED = b.define("onDestroyed", true);
        ANNOUNCE_ARRIVAL = b.define("onArrival", true);
        b.pop();

        // Built only after every push has been matched by a pop. Java also requires each static
        // final field to be assigned exactly once in this block, which every define above does.
        SPEC = b.build();
    }

    /**
     * Private and empty, because the class holds only static state and is never meant to be
     * instantiated.
     */
    private CaravanConfig() {
    }

    /** Lowest guard count, normalised so a reversed min/max in the file cannot break spawning. */
    public static int minGuards() {
        // Takes the smaller of the two stored counts. For example, a file with minCount 5 and
        // maxCount 3 gives 3 here, while maxGuards() gives 5.
        return Math.min(MIN_GUARDS.get(), MAX_GUARDS.get());
    }

    /**
     * Mirror of minGuards(), taking the larger of the same two values. Together the pair always
     * gives a lower bound no greater than the upper bound, whatever order the file uses.
     */
    public static int maxGuards() {
        return Math.max(MIN_GUARDS.get(), MAX_GUARDS.get());
    }

    /**
     * Applies the same normalisation to the spawn gap. A file with minIntervalTicks 96000 and
     * maxIntervalTicks 48000 gives 48000 here and 96000 from maxInterval().
     */
    public static int minInterval() {
        return Math.min(MIN_SPAWN_INTERVAL.get(), MAX_SPAWN_INTERVAL.get());
    }

    /**
     * Returns the larger interval bound. When both bounds are equal, for example 200 and 200, it
     * returns the same value as minInterval().
     */
    public static int maxInterval() {
        return Math.max(MIN_SPAWN_INTERVAL.get(), MAX_SPAWN_INTERVAL.get());
    }
}
