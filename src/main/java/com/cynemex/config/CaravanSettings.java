package com.cynemex.config;

import java.util.ArrayList;
import java.util.List;

/**
 * All tunables for the Cynemex mod.
 */
public class CaravanSettings {

    public int configVersion = 2;

    /**
     * Each section is built inline, so a new instance never starts with a null section.
     */
    public Spawning spawning = new Spawning();
    public Routes routes = new Routes();
    public Naming naming = new Naming();
    public Wagon wagon = new Wagon();
    public Guards guards = new Guards();
    public Looting looting = new Looting();
    public Notifications notifications = new Notifications();
    public Escort escort = new Escort();

    /**
     * Both lists start empty on a plain instance and are filled only by createDefault.
     */
    public List<LootTierDef> lootTiers = new ArrayList<>();
    public List<CaravanType> caravanTypes = new ArrayList<>();

    public static class Spawning {
        public boolean enabled = true;
        public int minIntervalTicks = 24000;   // ~20 real minutes
        public int maxIntervalTicks = 48000;   // ~40 real minutes
        public int maxActiveCynemex = 2;
        public int minPlayerDistance = 96;
        /**
         * At the defaults the spawn band runs from 96 to 384 blocks, that is 6 to 24 chunks.
         */
        public int maxPlayerDistance = 384;
        /**
         * Copied into an ArrayList because List.of is immutable, so entries can still be added or
         * removed.
         */
        public List<String> dimensions = new ArrayList<>(List.of("minecraft:overworld"));

        /** Cynemex far from every player keep advancing in a simulated mode instead of stalling
         *  once they leave the loaded area. */
        public boolean simulateUnwatched = true;

        /** A simulated caravan becomes a real, watchable caravan once a player comes this close. */
        public double activationRadius = 96.0;

        /** A watched caravan only returns to simulation once every player is past this radius — wider
         *  than {@link #activationRadius} so we never flicker at the boundary. */
        public double deactivationRadius = 160.0;

        /** Fraction of a caravan's normal per-tick step taken when unwatched. 1.0 = same pace; lower
         *  = slower. */
        public double simulationSpeedFactor = 0.6;

        /** Keep the chunks under a simulated caravan force-loaded. */
        public boolean forceLoadChunks = false;

        /** Chunk radius force-loaded around a simulated caravan when forceLoadChunks is on. */
        public int chunkLoadRadius = 1;
    }

    public static class Routes {
        public boolean preferSavedRoutes = true;
        public int randomRouteLength = 400;
        public int waypointSpacing = 12;
        public int arrivalRadius = 4;
    }

    public static class Naming {
        public boolean useRouteName = true;
        /**
         * Mutable copy for the same reason as dimensions.
         */
        public List<String> names = new ArrayList<>(List.of(
                "Golden Wheel", "Silk Road Company", "Silverford Traders", "Ironhill Convoy",
                "Saltmarsh Company", "Amber Trail Caravan", "Copperhollow Convoy", "Blackstone Merchants",
                "Greenvale Traders", "Redwood Company", "Stonebridge Convoy", "Longwater Traders"
        ));
    }

    public static class Wagon {
        /**
         * A CaravanType falls back to these two values when its wagonHealth or wagonArmor is
         * negative.
         */
        public double health = 30.0;
        public double armor = 2.0;
        public double speed = 0.22;
        public int lifetimeTicks = 72000;        // 1 real hour
        public int threatMemoryTicks = 600;       // ticks the caravan keeps reacting after an assault
        public boolean horsesEnabled = true;
        /**
         * A CaravanType falls back to these when its draughtEntity is empty or its draughtCount is
         * negative. The mule pedlar type sets one mule instead of the two horses here.
         */
        public String horseEntity = "minecraft:horse";
        public int horseCount = 2;               // how many draught beasts pull the wagon
        /** Wagon model, damaged model and texture resources. */
        public String modelPath = "cynemex:geo/wagon.geo.json";
        public String damagedModelPath = "cynemex:geo/wagon_damaged.geo.json";
        public String texturePath = "cynemex:textures/entity/wagon.png";
        /** Animation file for the wagon model. */
        public String animationPath = "cynemex:animations/wagon.animation.json";
        /**
         * A CaravanType overrides this scale unless its modelScale is negative.
         */
        public float modelScale = 0.85f;
        public float hitboxWidth = 1.9f;
        public float hitboxHeight = 3.4f;
    }

    public static class Guards {
        public int minCount = 2;
        public int maxCount = 3;
        public String fallbackEntity = "minecraft:pillager"; // used when a Recruits kit entity is missing
        public double followDistance = 6.0;     // blocks behind the lead wagon they trail at
        public double teleportDistance = 40.0;  // snap them back if they fall this far behind
        public double followSpeed = 1.15;       // speed multiplier while catching up
        public double defendRadius = 18.0;      // how close a hostile must be to break formation
        /**
         * 1200 ticks at 20 per second is one minute between recalls.
         */
        public int recallIntervalTicks = 1200;  // how often trailing guards are ordered to follow again

        /** Whether trailing guards attack hostiles on sight. */
        public boolean hostileOnSight = false;

        /** Radius around a trailing guard within which hostiles are engaged. */
        public double aggroRadius = 20.0;

        /** At spawn, clear each guard's default targeting goals. Off by default. */
        public boolean clearDefaultTargeting = false;

        /** Recruits aggro state assigned to guards on spawn; {@code -1} leaves it untouched. */
        public int recruitsAggroState = -1;

        /** Whether Recruits guards may damage their own side. Off by default. */
        public boolean friendlyFire = false;

        /** Delay in ticks before leftover guards are cleaned up. */
        public int cleanupDelayTicks = 1200;

        /** When true each guard holds a fixed formation slot around the wagon. */
        public boolean holdFormation = true;

        /** Radius of the fixed formation ring each guard holds around the wagon (blocks). */
        public double formationRadius = 3.5;

        /** Escort guards join the fight against anyone attacking their caravan or its owner. */
        public boolean alliesAssistOwner = true;

        /** Radius within which a guard engages an attacker of its caravan/owner. */
        public double allyAssistRadius = 24.0;

        /** Morale: a caravan that loses too many guards capitulates and flees. */
        public boolean moraleEnabled = true;
        // Fraction of surviving guards below which the escort capitulates.
        public double routeThreshold = 0.5;
        public double fleeDespawnDistance = 30.0;
        public double fleeSpeed = 1.5;

        public List<GuardKit> kits = new ArrayList<>();
    }

    public static class Looting {
        /**
         * The average and rich tier defaults set their own breach times of 18 and 30 seconds.
         */
        public int breachSeconds = 12;
        public double breachRadius = 6.0;
        public boolean breachBossBar = true;          // show a progress boss bar to breachers
        public boolean breachResetsOnInterrupt = false; // an interrupted breach restarts the timer
        public boolean requireGuardsDead = false;     // toggle to force fight-through
        public boolean stopWhenGuardsDead = true;     // the caravan stops once its guards are dead
        public boolean guardsInterruptBreach = true;  // any living guard cancels an in-progress loot
        /**
         * At 20 ticks per second, 12000 ticks is 10 minutes.
         */
        public int despawnAfterTicks = 12000;         // despawn an unattended caravan after this long
        public double despawnHoldRadius = 32.0;       // a player within this radius keeps it alive
        /**
         * 600 ticks is 30 seconds after the loot.
         */
        public int despawnAfterLootedTicks = 600;     // despawn this long after being looted
        public int cargoRows = 3;                     // rows in each cargo chest (3 = 27 slots)
    }

    public static class Escort {
        /** Gate for the whole escort feature. */
        public boolean enabled = true;
        public double leashDistance = 40.0;   // caravan abandoned if player travels farther than this
        public int abandonSeconds = 5;        // grace before an abandoned caravan despawns
        public int cooldownTicks = 2400;      // base lockout after an escort (~2 minutes)
        public double cooldownPerWagon = 1.5; // extra lockout multiplier per wagon in the convoy
        public boolean depositEnabled = true;
        public double depositFraction = 0.5;
        public boolean teleportToStart = true;
        public String rewardItem = "minecraft:emerald";
        public int rewardDefault = 8;         // default reward amount

        // Bandit ambushes on escorted cynemex.
        public double banditChance = 0.35;    // chance an ambush fires each interval
        /**
         * 900 ticks is 45 seconds. With a 0.35 chance per interval, a wave fires on average about
         * every 2571 ticks, roughly 2 minutes.
         */
        public int banditIntervalTicks = 900; // ticks between waves
        /**
         * Must equal a GuardKit id. createDefault adds a kit with the id "bandit" to match this
         * default.
         */
        public String banditKit = "bandit"; // guard-kit driving the ambushers
        public int banditBaseCount = 2;       // first wave size
        public double robbedLootMultiplier = 2.0; // robbed cargo is multiplied by this
    }

    public static class Notifications {
        public boolean onDeparture = true;
        public boolean includeCoordinates = true;
        public boolean onStopped = true;
        public boolean onLooted = true;
        public boolean onArrival = true;
        public boolean announceTier = true;
    }

    /**
     * The no-arg constructor leaves the kit, loot tier and caravan type lists empty. Only this
     * factory fills them, so a complete starting config should come from here.
     */
    public static CaravanSettings createDefault() {
        CaravanSettings s = new CaravanSettings();
        // The kit ids added here are looked up by name. CaravanType.defaults uses footman,
        // crossbowman, cavalry and pedlar, and Escort.banditKit names bandit. Renaming a kit means
        // renaming those references too.
        s.guards.kits.add(defaultFootKit());
        s.guards.kits.add(defaultRangedKit());
        s.guards.kits.add(defaultCavalryKit());
        s.guards.kits.add(defaultPedlarKit());
        s.guards.kits.add(defaultBanditKit());
        s.caravanTypes.addAll(CaravanType.defaults());
        // Tier ids poor, average and rich are the names the default caravan types list in their
        // lootTiers. Keep the two in step when renaming or removing a tier.
        s.lootTiers.add(defaultPoorTier());
        s.lootTiers.add(defaultAverageTier());
        s.lootTiers.add(defaultRichTier());
        return s;
    }

    private static GuardKit defaultFootKit() {
        GuardKit kit = new GuardKit("footman", 20);
        kit.entities = new ArrayList<>(List.of("recruits:recruit", "recruits:recruit_shieldman"));
        kit.mainHand = new ItemSpec("minecraft:iron_sword", 1, 1);
        kit.offHand = new ItemSpec("minecraft:shield", 1, 1);
        kit.head = new ItemSpec("minecraft:chainmail_helmet", 1, 1);
        kit.chest = new ItemSpec("minecraft:iron_chestplate", 1, 1);
        kit.legs = new ItemSpec("minecraft:leather_leggings", 1, 1);
        kit.feet = new ItemSpec("minecraft:leather_boots", 1, 1);
        kit.food = new ItemSpec("minecraft:cooked_beef", 16, 16);
        kit.resolve = 6;
        return kit;
    }

    private static GuardKit defaultRangedKit() {
        GuardKit kit = new GuardKit("crossbowman", 10);
        kit.entities = new ArrayList<>(List.of("recruits:crossbowman", "recruits:bowman"));
        kit.mainHand = new ItemSpec("minecraft:crossbow", 1, 1);
        kit.head = new ItemSpec("minecraft:leather_helmet", 1, 1);
        kit.chest = new ItemSpec("minecraft:chainmail_chestplate", 1, 1);
        kit.legs = new ItemSpec("minecraft:leather_leggings", 1, 1);
        kit.feet = new ItemSpec("minecraft:leather_boots", 1, 1);
        kit.food = new ItemSpec("minecraft:bread", 16, 16);
        kit.resolve = 3;
        return kit;
    }

    private static GuardKit defaultPedlarKit() {
        // The mule_pedlar caravan type names this kit as its riderKit.
        GuardKit kit = new GuardKit("pedlar", 0);
        kit.entities = new ArrayList<>(List.of("recruits:recruit"));
        kit.mainHand = new ItemSpec("minecraft:stone_sword", 1, 1);
        kit.food = new ItemSpec("minecraft:bread", 4, 4);
        kit.health = 14.0;
        kit.armor = 0.0;
        kit.resolve = 0;
        return kit;
    }

    private static GuardKit defaultBanditKit() {
        // Escort.banditKit names this kit by default.
        GuardKit kit = new GuardKit("bandit", 0);
        kit.entities = new ArrayList<>(List.of("recruits:recruit", "minecraft:pillager"));
        kit.mainHand = new ItemSpec("minecraft:iron_axe", 1, 1);
        kit.head = new ItemSpec("minecraft:leather_helmet", 1, 1);
        kit.chest = new ItemSpec("minecraft:leather_chestplate", 1, 1);
        kit.food = new ItemSpec("minecraft:bread", 4, 4);
        kit.health = 20.0;
        kit.resolve = 2;
        return kit;
    }

    private static GuardKit defaultCavalryKit() {
        GuardKit kit = new GuardKit("cavalry", 6);
        kit.entities = new ArrayList<>(List.of("recruits:horseman", "recruits:recruit"));
        kit.mount = "minecraft:horse";
        kit.mountHealth = 30.0;
        kit.mainHand = new ItemSpec("minecraft:iron_sword", 1, 1);
        kit.head = new ItemSpec("minecraft:iron_helmet", 1, 1);
        kit.chest = new ItemSpec("minecraft:iron_chestplate", 1, 1);
        kit.legs = new ItemSpec("minecraft:chainmail_leggings", 1, 1);
        kit.feet = new ItemSpec("minecraft:iron_boots", 1, 1);
        kit.food = new ItemSpec("minecraft:cooked_beef", 16, 16);
        kit.resolve = 8;
        kit.health = 26.0;
        return kit;
    }

    private static LootTierDef defaultPoorTier() {
        LootTierDef tier = new LootTierDef("poor", "Poor", "GRAY", 55);
        tier.minStacks = 3;
        tier.maxStacks = 6;
        tier.entries.addAll(List.of(
                new ItemSpec("minecraft:wheat", 8, 24, 30),
                new ItemSpec("minecraft:bread", 4, 12, 25),
                new ItemSpec("minecraft:leather", 2, 6, 20),
                new ItemSpec("minecraft:stick", 8, 16, 15),
                new ItemSpec("minecraft:coal", 4, 12, 15),
                new ItemSpec("minecraft:string", 3, 9, 10),
                new ItemSpec("minecraft:iron_nugget", 4, 10, 8)
        ));
        return tier;
    }

    private static LootTierDef defaultAverageTier() {
        LootTierDef tier = new LootTierDef("average", "Average", "AQUA", 35);
        tier.minStacks = 4;
        tier.maxStacks = 8;
        tier.breachSeconds = 18;
        tier.reinforcementCount = 2;
        tier.entries.addAll(List.of(
                new ItemSpec("minecraft:iron_ingot", 3, 8, 25),
                new ItemSpec("minecraft:bread", 6, 16, 15),
                new ItemSpec("minecraft:leather", 4, 10, 15),
                new ItemSpec("minecraft:gold_nugget", 6, 18, 15),
                new ItemSpec("minecraft:arrow", 8, 24, 12),
                new ItemSpec("minecraft:gunpowder", 2, 6, 10),
                new ItemSpec("minecraft:iron_sword", 1, 1, 8),
                new ItemSpec("minecraft:golden_apple", 1, 2, 4)
        ));
        return tier;
    }

    private static LootTierDef defaultRichTier() {
        LootTierDef tier = new LootTierDef("rich", "Rich", "GOLD", 10);
        tier.minStacks = 6;
        tier.maxStacks = 10;
        tier.breachSeconds = 30;            // slow crack
        tier.reinforcementCount = 4;
        tier.reinforcementWaves = 2;        // two waves
        tier.entries.addAll(List.of(
                new ItemSpec("minecraft:gold_ingot", 3, 9, 25),
                new ItemSpec("minecraft:iron_ingot", 6, 16, 20),
                new ItemSpec("minecraft:emerald", 2, 8, 18),
                new ItemSpec("minecraft:diamond", 1, 3, 10),
                new ItemSpec("minecraft:gunpowder", 4, 12, 10),
                new ItemSpec("minecraft:golden_apple", 1, 3, 8),
                new ItemSpec("minecraft:enchanted_golden_apple", 1, 1, 2),
                new ItemSpec("minecraft:diamond_sword", 1, 1, 4)
        ));
        return tier;
    }
}
