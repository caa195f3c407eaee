// Stand-in for Minecraft 1.20.1 (ServerLevel), not the library: written for Cynemex's build and example.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Path dir;

    /** Glue constructor: a server level whose files live in dir. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dir) {
        super(dimension, false);
        this.server = server;
        this.dir = dir;
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
    }

    public Path dirGlue() { return dir; }

    @Override public MinecraftServer m_7654_() { return server; }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    /** getEntity(UUID) */
    public @Nullable Entity m_8791_(UUID id) { return getEntityGlue(id); }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities().values()); }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities().values()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    /** sendParticles: nothing is drawn; returns how many players would have seen them */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    /** Glue: one tick of every entity (over a copy), then removed entities leave the map. */
    public void tickGlue() {
        for (Entity e : new ArrayList<>(entities().values())) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities().values().removeIf(Entity::m_213877_);
        gameTime++;
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
