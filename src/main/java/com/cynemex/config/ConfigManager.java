package com.cynemex.config;

import com.cynemex.Cynemex;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Loads, saves, validates and serves the server's caravan configuration file.
 *
 * <p>The file holds the whole {@link CaravanSettings} tree. The class keeps a single
 * static {@code settings} reference; callers reach the data through {@link #get()}.
 * {@link #getValue}/{@link #setValue} read or change a single field by its dotted path,
 * using reflection over {@link CaravanSettings}.</p>
 */
public final class ConfigManager
{
    /**
     * Nulls are written out, so a null field appears in the file as an explicit null rather than
     * being dropped; normalise repairs it on the next load.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private static final String FILE_NAME = "cynemex.json";

    /**
     * Starts on defaults so get() never returns null, even before load() has run.
     */
    private static CaravanSettings settings = CaravanSettings.createDefault();

    private ConfigManager()
    {
    }

    // ---------------------------------------------------------------------------------
    //  Access
    // ---------------------------------------------------------------------------------

    /** The live settings. */
    public static CaravanSettings get()
    {
        // The same instance goes to every caller. setValue edits it in place, so held references
        // see those edits; set and load swap in a new object that old references do not see.
        return settings;
    }

    /** Replaces the active settings. */
    public static void set(CaravanSettings replacement)
    {
        // normalise mutates and returns its argument, so the caller's object itself becomes the
        // live settings and later changes to it show up live.
        settings = normalise(replacement);
        // Cleared after the swap so broken item ids in the new settings are reported again.
        ItemSpec.resetWarnings();
    }

    public static Path file()
    {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    // ---------------------------------------------------------------------------------
    //  Disk I/O
    // ---------------------------------------------------------------------------------

    public static void load()
    {
        Path path = file();
        if (!Files.exists(path))
        {
            // Defaults are assigned before save() because save() writes whatever settings
            // currently holds. A failed write is logged by save() and not acted on here.
            settings = CaravanSettings.createDefault();
            save();
            Cynemex.LOGGER.info("Wrote a default caravan config to {}", path);
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
        {
            CaravanSettings loaded = GSON.fromJson(reader, CaravanSettings.class);
            if (loaded == null)
            {
                // Gson yields null for an empty file; raising a syntax error sends it down the
                // same fallback as a malformed file.
                throw new JsonSyntaxException("the file is empty");
            }
            settings = normalise(loaded);
            ItemSpec.resetWarnings();
            Cynemex.LOGGER.info("Loaded caravan config from {} ({} loot tiers, {} guard kits)",
                    path, settings.lootTiers.size(), settings.guards.kits.size());
        }
        catch (IOException | JsonSyntaxException e)
        {
            // A broken file falls back to defaults and is logged; the broken file is
            // left in place for the admin to repair.
            Cynemex.LOGGER.error("Could not read {} ({}). Running on defaults; the file was left alone.", path, e.getMessage());
            // Nothing is saved here, so the defaults never overwrite the broken file.
            settings = CaravanSettings.createDefault();
        }
    }

    public static boolean save()
    {
        Path path = file();
        try
        {
            Files.createDirectories(path.getParent());
            // Write to a temp file and swap it in, so a crash mid-write can never leave
            // a truncated config behind.
            Path temp = path.resolveSibling(FILE_NAME + ".tmp");
            // The temp name is fixed, so a leftover from an earlier failed write is overwritten.
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8))
            {
                GSON.toJson(settings, writer);
            }
            // REPLACE_EXISTING lets the swap succeed when a config file already exists.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            Cynemex.LOGGER.error("Could not write {}: {}", path, e.getMessage());
            return false;
        }
    }

    // ---------------------------------------------------------------------------------
    //  JSON text
    // ---------------------------------------------------------------------------------

    /** JSON text of the given settings, formatted as {@link #save()} writes the file. */
    public static String toJson(CaravanSettings value)
    {
        return GSON.toJson(value);
    }

    /** Parses settings from JSON text, or {@code null} if it is broken. */
    @Nullable
    public static CaravanSettings fromJson(String json)
    {
        try
        {
            CaravanSettings parsed = GSON.fromJson(json, CaravanSettings.class);
            // Empty input comes back from Gson as null and is returned as null without a log line;
            // parsed results are normalised like a loaded file.
            return parsed == null ? null : normalise(parsed);
        }
        catch (JsonSyntaxException e)
        {
            Cynemex.LOGGER.warn("Rejected malformed caravan settings: {}", e.getMessage());
            return null;
        }
    }

    /** Deep copy through a JSON round trip. */
    public static CaravanSettings copy(CaravanSettings value)
    {
        // The copy is normalised, so it can differ from the source where the source held missing
        // or out-of-range values.
        CaravanSettings copy = GSON.fromJson(GSON.toJson(value), CaravanSettings.class);
        return normalise(copy == null ? CaravanSettings.createDefault() : copy);
    }

    // ---------------------------------------------------------------------------------
    //  Validation
    // ---------------------------------------------------------------------------------

    /**
     * Forces every value into range and repairs absent sections and lists, so nothing
     * downstream has to handle missing or out-of-range values from a hand-edited file.
     */
    private static CaravanSettings normalise(CaravanSettings s)
    {
        if (s.spawning == null) s.spawning = new CaravanSettings.Spawning();
        if (s.routes == null) s.routes = new CaravanSettings.Routes();
        if (s.naming == null) s.naming = new CaravanSettings.Naming();
        if (s.wagon == null) s.wagon = new CaravanSettings.Wagon();
        if (s.guards == null) s.guards = new CaravanSettings.Guards();
        if (s.looting == null) s.looting = new CaravanSettings.Looting();
        if (s.notifications == null) s.notifications = new CaravanSettings.Notifications();
        if (s.escort == null) s.escort = new CaravanSettings.Escort();

        if (s.spawning.dimensions == null || s.spawning.dimensions.isEmpty())
            s.spawning.dimensions = new ArrayList<>(List.of("minecraft:overworld"));
        // minIntervalTicks is raised first so the max below is compared with the corrected
        // minimum: min 100, max 150 becomes min 200, max 200.
        s.spawning.minIntervalTicks = Math.max(200, s.spawning.minIntervalTicks);
        s.spawning.maxIntervalTicks = Math.max(s.spawning.minIntervalTicks, s.spawning.maxIntervalTicks);
        s.spawning.maxActiveCynemex = clamp(s.spawning.maxActiveCynemex, 1, 64);
        s.spawning.chunkLoadRadius = clamp(s.spawning.chunkLoadRadius, 0, 4);
        s.spawning.simulationSpeedFactor = clamp(s.spawning.simulationSpeedFactor, 0.05, 4.0);
        // Keeps the deactivation radius at least 16 beyond activation: activation 64 with
        // deactivation 70 becomes 80.
        s.spawning.deactivationRadius = Math.max(s.spawning.activationRadius + 16.0, s.spawning.deactivationRadius);

        // Freezing a caravan out of range without loading its chunks is a broken config,
        // so chunk loading is switched back on.
        if (!s.spawning.simulateUnwatched && !s.spawning.forceLoadChunks)
        {
            Cynemex.LOGGER.warn("spawning.simulateUnwatched and spawning.forceLoadChunks are both off - "
                    + "cynemex would freeze out of render distance. Enabling chunk loading.");
            s.spawning.forceLoadChunks = true;
        }

        s.routes.waypointSpacing = clamp(s.routes.waypointSpacing, 4, 64);
        s.routes.arrivalRadius = clamp(s.routes.arrivalRadius, 1, 32);
        s.routes.randomRouteLength = clamp(s.routes.randomRouteLength, 32, 8192);
        if (s.naming.names == null) s.naming.names = new ArrayList<>();

        s.wagon.health = clamp(s.wagon.health, 1.0, 4096.0);
        s.wagon.armor = clamp(s.wagon.armor, 0.0, 30.0);
        s.wagon.speed = clamp(s.wagon.speed, 0.01, 2.0);
        s.wagon.horseCount = clamp(s.wagon.horseCount, 0, 8);
        s.wagon.modelScale = (float) clamp(s.wagon.modelScale, 0.1, 8.0);
        s.wagon.hitboxWidth = (float) clamp(s.wagon.hitboxWidth, 0.5, 4.0);
        s.wagon.hitboxHeight = (float) clamp(s.wagon.hitboxHeight, 0.5, 6.0);

        s.guards.minCount = clamp(s.guards.minCount, 0, 64);
        // minCount is already within 0..64 here, so the result never drops below it: min 10, max 3
        // gives max 10.
        s.guards.maxCount = clamp(Math.max(s.guards.minCount, s.guards.maxCount), 0, 64);
        s.guards.defendRadius = clamp(s.guards.defendRadius, 4.0, 128.0);
        s.guards.followDistance = clamp(s.guards.followDistance, 2.0, 64.0);
        s.guards.teleportDistance = clamp(s.guards.teleportDistance, 8.0, 256.0);
        s.guards.recruitsAggroState = clamp(s.guards.recruitsAggroState, -1, 3);
        if (s.guards.kits == null) s.guards.kits = new ArrayList<>();
        // Drop null entries so the loop below can rely on every kit being present.
        s.guards.kits.removeIf(Objects::isNull);
        for (GuardKit kit : s.guards.kits)
        {
            kit.normalise();
        }

        s.looting.breachSeconds = clamp(s.looting.breachSeconds, 0, 3600);
        s.looting.breachRadius = clamp(s.looting.breachRadius, 1.0, 64.0);
        s.looting.cargoRows = clamp(s.looting.cargoRows, 1, 6);
        // Only a floor applies; 0 stays 0.
        s.looting.despawnAfterTicks = Math.max(0, s.looting.despawnAfterTicks);

        if (s.lootTiers == null) s.lootTiers = new ArrayList<>();
        // Null tiers are removed before the loop, which dereferences each one.
        s.lootTiers.removeIf(Objects::isNull);
        for (LootTierDef tier : s.lootTiers)
        {
            if (tier.entries == null) tier.entries = new ArrayList<>();
            tier.entries.removeIf(Objects::isNull);
            if (tier.id == null || tier.id.isBlank())
                tier.id = "tier" + s.lootTiers.indexOf(tier);
            // "Rare Loot" becomes "rare_loot".
            tier.id = tier.id.toLowerCase(Locale.ROOT).replace(' ', '_');
            tier.minStacks = Math.max(0, tier.minStacks);
            tier.maxStacks = Math.max(tier.minStacks, tier.maxStacks);
            tier.reinforcementWaves = clamp(tier.reinforcementWaves, 1, 10);
        }
        // A caravan must always roll some tier.
        if (s.lootTiers.isEmpty())
            s.lootTiers.add(new LootTierDef("average", "Average", "AQUA", 1));

        if (s.caravanTypes == null) s.caravanTypes = new ArrayList<>();
        s.caravanTypes.removeIf(Objects::isNull);
        for (CaravanType type : s.caravanTypes)
        {
            type.normalise();
        }
        // Like tiers, the type list is never left empty, which keeps rollType's get(0) fallback
        // valid.
        if (s.caravanTypes.isEmpty()) s.caravanTypes.addAll(CaravanType.defaults());
        return s;
    }

    private static int clamp(int value, int min, int max)
    {
        // If min exceeded max, the result would be min.
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max)
    {
        // Not-a-number would pass through min and max, so it becomes the minimum.
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    // ---------------------------------------------------------------------------------
    //  Lookups used at runtime
    // ---------------------------------------------------------------------------------

    @Nullable
    public static LootTierDef tier(String id)
    {
        if (id == null) return null;
        for (LootTierDef tier : settings.lootTiers)
        {
            // Case is ignored, though normalise has already lowercased every id. The first match
            // wins when two tiers share an id.
            if (tier.id.equalsIgnoreCase(id)) return tier;
        }
        return null;
    }

    /** Rolls a tier by weight. Never returns {@code null}. */
    public static LootTierDef rollTier(RandomSource random)
    {
        List<LootTierDef> tiers = settings.lootTiers;
        int total = 0;
        // Weights of 0 or below add nothing and are never picked, unless no tier has a positive
        // weight.
        for (LootTierDef tier : tiers) total += Math.max(0, tier.weight);
        // With no positive weight the first tier is returned; normalise always leaves at least one
        // tier.
        if (total <= 0) return tiers.get(0);
        int roll = random.m_188503_(total);
        for (LootTierDef tier : tiers)
        {
            roll -= Math.max(0, tier.weight);
            // Walks the cumulative weights: with weights 55, 30 and 15, a roll of 60 passes the
            // first (60 - 55 = 5) and lands on the second (5 - 30 < 0).
            if (roll < 0) return tier;
        }
        return tiers.get(tiers.size() - 1);
    }

    // ---------------------------------------------------------------------------------
    //  Caravan types
    // ---------------------------------------------------------------------------------

    @Nullable
    public static CaravanType type(String id)
    {
        if (id == null) return null;
        for (CaravanType type : settings.caravanTypes)
        {
            if (type.id.equalsIgnoreCase(id)) return type;
        }
        return null;
    }

    /** Rolls a type by weight. Never returns {@code null}. */
    public static CaravanType rollType(RandomSource random)
    {
        List<CaravanType> types = settings.caravanTypes;
        int total = 0;
        for (CaravanType type : types) total += Math.max(0, type.weight);
        // Same rules as rollTier. normalise keeps caravanTypes non-empty, so get(0) always has an
        // element.
        if (total <= 0) return types.get(0);
        int roll = random.m_188503_(total);
        for (CaravanType type : types)
        {
            roll -= Math.max(0, type.weight);
            if (roll < 0) return type;
        }
        return types.get(types.size() - 1);
    }

    /**
     * Rolls a cargo tier for a caravan of the given type, restricted to the type's tier
     * ids and weighted by {@link LootTierDef#weight} (at least 1 each). An empty or
     * unresolvable restriction list falls back to {@link #rollTier}. Never returns
     * {@code null}.
     */
    public static LootTierDef rollTierFor(@Nullable CaravanType type, RandomSource random)
    {
        if (type == null || type.lootTiers.isEmpty()) return rollTier(random);
        List<LootTierDef> allowed = new ArrayList<>();
        for (String id : type.lootTiers)
        {
            // Ids that name no tier are skipped without a log line.
            LootTierDef tier = tier(id);
            if (tier != null) allowed.add(tier);
        }
        if (allowed.isEmpty()) return rollTier(random);
        int total = 0;
        // Unlike rollTier, each allowed tier counts at least 1, so a tier with weight 0 or below
        // can still be picked when a type names it: weights 0 and 3 give a total of 4.
        for (LootTierDef tier : allowed) total += Math.max(1, tier.weight);
        int roll = random.m_188503_(total);
        for (LootTierDef tier : allowed)
        {
            roll -= Math.max(1, tier.weight);
            if (roll < 0) return tier;
        }
        return allowed.get(allowed.size() - 1);
    }

    // ---------------------------------------------------------------------------------
    //  Reflective field access
    // ---------------------------------------------------------------------------------

    /**
     * Resolves a dotted path against {@link CaravanSettings} by reflection. Nested
     * objects are walked via public fields.
     */
    @Nullable
    private static Field resolve(String path, Object[] ownerOut)
    {
        // A path without dots resolves directly on the root settings object.
        String[] parts = path.split("\\.");
        Object owner = settings;
        try
        {
            for (int i = 0; i < parts.length - 1; i++)
            {
                // getField sees public fields only, inherited ones included; any other name ends
                // in null.
                Field field = owner.getClass().getField(parts[i]);
                owner = field.get(owner);
                // A null section partway along the path counts as an unknown path.
                if (owner == null) return null;
            }
            Field target = owner.getClass().getField(parts[parts.length - 1]);
            // The holder of the final field is passed back through the one-element array, because
            // the field cannot be read or set without it.
            ownerOut[0] = owner;
            return target;
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }

    /** Reads a setting as a string, or {@code null} if the path is unknown. */
    @Nullable
    public static String getValue(String path)
    {
        Object[] owner = new Object[1];
        Field field = resolve(path, owner);
        if (field == null) return null;
        try
        {
            // A null value comes back as the text "null", so a null return still means only an
            // unknown path.
            return String.valueOf(field.get(owner[0]));
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    /**
     * Parses and assigns a setting, then re-validates the whole tree. Returns an error
     * message instead of throwing, or {@code null} on success.
     */
    @Nullable
    public static String setValue(String path, String raw)
    {
        Object[] owner = new Object[1];
        Field field = resolve(path, owner);
        if (field == null) return "no such setting";
        Class<?> type = field.getType();
        try
        {
            Object parsed;
            // Numbers are trimmed before parsing; strings are stored exactly as typed. Booleans
            // never fail: anything other than "true" in any case parses as false.
            if (type == int.class || type == Integer.class) parsed = Integer.parseInt(raw.trim());
            else if (type == long.class || type == Long.class) parsed = Long.parseLong(raw.trim());
            else if (type == double.class || type == Double.class) parsed = Double.parseDouble(raw.trim());
            else if (type == float.class || type == Float.class) parsed = Float.parseFloat(raw.trim());
            else if (type == boolean.class || type == Boolean.class) parsed = Boolean.parseBoolean(raw.trim());
            else if (type == String.class) parsed = raw;
            else if (List.class.isAssignableFrom(type) && isStringList(field))
            {
                // Comma separated; blank pieces are skipped. Lists of other elements fall through
                // to the refusal below.
                List<String> list = new ArrayList<>();
                // "a, ,b" becomes [a, b]. The old list is replaced, not appended to.
                for (String piece : raw.split(","))
                    if (!piece.isBlank()) list.add(piece.trim());
                parsed = list;
            }
            else return "settings of type " + type.getSimpleName() + " can only be edited in the GUI or the file";
            // The value is stored before validation, so normalise may change it afterwards:
            // setting wagon.armor to 50 leaves 30.
            field.set(owner[0], parsed);
        }
        catch (NumberFormatException e)
        {
            return "'" + raw + "' is not a valid " + type.getSimpleName();
        }
        catch (IllegalAccessException e)
        {
            return "that setting is not writable";
        }
        // Re-run validation so a typed value can never bypass the rules.
        settings = normalise(settings);
        return null;
    }

    /** Every settable leaf path. */
    public static List<String> paths()
    {
        List<String> out = new ArrayList<>();
        collectPaths(settings, "", out, 0);
        return out;
    }

    private static void collectPaths(Object owner, String prefix, List<String> out, int depth)
    {
        // Depth 0 is the root, so listed paths have at most three segments.
        if (depth > 2) return;
        for (Field field : owner.getClass().getFields())
        {
            Class<?> type = field.getType();
            String path = prefix.isEmpty() ? field.getName() : prefix + "." + field.getName();
            // Boxed types such as Integer are neither primitive nor String and are not listed.
            if (type.isPrimitive() || type == String.class || List.class.isAssignableFrom(type))
            {
                // A list is listed only when its element type is String, matching what setValue
                // can parse.
                if (!List.class.isAssignableFrom(type) || isStringList(field))
                    out.add(path);
            }
            else if (type.getName().startsWith("com.cynemex"))
            {
                try
                {
                    // Only classes under com.cynemex are descended into; a null section
                    // contributes no paths.
                    Object nested = field.get(owner);
                    if (nested != null) collectPaths(nested, path, out, depth + 1);
                }
                catch (IllegalAccessException ignored)
                {
                }
            }
        }
    }

    private static boolean isStringList(Field field)
    {
        // A List<String> field passes; a raw List has no type argument and does not.
        return field.getGenericType().getTypeName().contains("java.lang.String");
    }
}
