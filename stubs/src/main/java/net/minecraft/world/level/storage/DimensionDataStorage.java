// Stand-in for Minecraft 1.20.1 (DimensionDataStorage), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level saved data, kept by name; files are <dir>/<name>.snbt holding {data: ...}. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dir;

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    public Path fileGlue(String name) { return dir.resolve(name + ".snbt"); }

    /** computeIfAbsent: the cached data, else loaded from its file, else a new one from the factory */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        SavedData have = cache.get(name);
        if (have != null) return (T) have;
        T data = null;
        Path file = fileGlue(name);
        if (Files.exists(file)) {
            try {
                CompoundTag root = TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
                data = load.apply(root.m_128469_("data"));
            } catch (Exception e) {
                System.err.println("[world] could not read saved data " + file + ": " + e);
            }
        }
        if (data == null) data = factory.get();
        cache.put(name, data);
        return data;
    }

    /** Glue: writes every cached data to its file. */
    public void saveGlue() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dir);
                Files.writeString(fileGlue(e.getKey()), root.toString(), StandardCharsets.UTF_8);
                e.getValue().setDirty(false);
            } catch (IOException ex) {
                System.err.println("[world] could not write saved data " + e.getKey() + ": " + ex);
            }
        }
    }
}
