// Stand-in for Minecraft Forge 47 (ForgeChunkManager), not the library: written for Cynemex's build and example.
package net.minecraftforge.common.world;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Forced chunks are only recorded (every chunk is loaded anyway): per level, per mod, per owner UUID,
 * split into non-ticking and ticking tickets.
 */
public final class ForgeChunkManager {
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** The tickets a mod still holds in a level when it loads. */
    public static class TicketHelper {
        private final Map<UUID, Pair<LongSet, LongSet>> entityTickets;

        TicketHelper(Map<UUID, Pair<LongSet, LongSet>> entityTickets) { this.entityTickets = entityTickets; }

        /** Owner UUID -> (non-ticking chunks, ticking chunks). */
        public Map<UUID, Pair<LongSet, LongSet>> getEntityTickets() { return entityTickets; }
    }

    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();
    /** level id -> mod id -> owner -> {non-ticking, ticking}. */
    private static final Map<String, Map<String, Map<UUID, LongSet[]>>> TICKETS = new TreeMap<>();

    private ForgeChunkManager() {}

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Glue: whether a mod has set its validation callback. */
    public static boolean hasCallbackGlue(String modId) { return CALLBACKS.containsKey(modId); }

    /** Adds or removes one ticket; true when that changed anything. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        long key = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        Map<UUID, LongSet[]> owners = TICKETS.computeIfAbsent(levelId(level), k -> new TreeMap<>())
                .computeIfAbsent(modId, k -> new LinkedHashMap<>());
        LongSet[] sets = owners.get(owner);
        if (add) {
            if (sets == null) owners.put(owner, sets = new LongSet[] { new LongOpenHashSet(), new LongOpenHashSet() });
            return sets[ticking ? 1 : 0].add(key);
        }
        if (sets == null) return false;
        boolean changed = sets[ticking ? 1 : 0].remove(key);
        if (sets[0].isEmpty() && sets[1].isEmpty()) owners.remove(owner);
        return changed;
    }

    private static String levelId(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    /**
     * Glue: a level has loaded. Each mod holding tickets in it gets its validation callback with them;
     * tickets of a mod without a callback are dropped.
     */
    public static void validateLevel(ServerLevel level) {
        Map<String, Map<UUID, LongSet[]>> mods = TICKETS.get(levelId(level));
        if (mods == null) return;
        for (String modId : new ArrayList<>(mods.keySet())) {
            LoadingValidationCallback cb = CALLBACKS.get(modId);
            Map<UUID, LongSet[]> owners = mods.get(modId);
            if (cb == null) {
                mods.remove(modId);
                continue;
            }
            if (owners.isEmpty()) continue;
            Map<UUID, Pair<LongSet, LongSet>> view = new LinkedHashMap<>();
            owners.forEach((owner, sets) -> view.put(owner,
                    Pair.of(LongSets.unmodifiable(new LongOpenHashSet(sets[0])), LongSets.unmodifiable(new LongOpenHashSet(sets[1])))));
            cb.validateTickets(level, new TicketHelper(Collections.unmodifiableMap(view)));
        }
    }

    /** Glue: the chunks one owner holds for a mod in a level (ticking and not). */
    public static LongSet forcedChunks(ServerLevel level, String modId, UUID owner) {
        LongSet all = new LongOpenHashSet();
        Map<String, Map<UUID, LongSet[]>> mods = TICKETS.get(levelId(level));
        LongSet[] s = mods == null || mods.get(modId) == null ? null : mods.get(modId).get(owner);
        if (s != null) { all.addAll(s[0]); all.addAll(s[1]); }
        return all;
    }

    /** Glue: write the tickets as lines "level mod owner ticking chunk" (the game keeps them in the world save). */
    public static void saveTickets(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        TICKETS.forEach((lvl, mods) -> mods.forEach((mod, owners) -> owners.forEach((owner, sets) -> {
            for (int t = 0; t < 2; t++) for (long c : sets[t]) lines.add(lvl + " " + mod + " " + owner + " " + (t == 1) + " " + c);
        })));
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.write(file, lines);
    }

    /** Glue: replace the tickets with those saved by saveTickets (nothing if the file is missing). */
    public static void loadTickets(Path file) throws IOException {
        TICKETS.clear();
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] p = line.trim().split(" ");
            if (p.length != 5) continue;
            LongSet[] sets = TICKETS.computeIfAbsent(p[0], k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new LinkedHashMap<>())
                    .computeIfAbsent(UUID.fromString(p[2]), k -> new LongSet[] { new LongOpenHashSet(), new LongOpenHashSet() });
            sets[Boolean.parseBoolean(p[3]) ? 1 : 0].add(Long.parseLong(p[4]));
        }
    }
}
