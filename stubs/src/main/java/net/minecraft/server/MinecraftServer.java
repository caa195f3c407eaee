// Stand-in for Minecraft 1.20.1 (MinecraftServer), not the library: written for Cynemex's build and example.
package net.minecraft.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/** The integrated server: an overworld and a nether, a player list, saved data and entities per level. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    /** Glue constructor: the world lives in worldDir. */
    public MinecraftServer(Path worldDir) {
        for (ResourceKey<Level> key : java.util.List.of(Level.f_46428_, Level.NETHER)) {
            levels.put(key, new ServerLevel(this, key, worldDir.resolve("dimensions")
                    .resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_())));
        }
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel */
    public @Nullable ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getPlayerCount */
    public int m_7416_() { return playerList.m_11314_().size(); }

    /** Glue: one server tick: ServerTickEvent START, every level's entities, END; game time +1. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tickGlue();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        tickCount++;
    }

    /** Glue: logs a player in at 0, 64, 0 in the overworld with the given permission level (4 = operator). */
    public ServerPlayer addPlayerGlue(String name, int permissionLevel) {
        ServerLevel level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(GameProfile.offlineId(name), name));
        player.setPermissionLevelGlue(permissionLevel);
        player.m_7678_(0.0, 64.0, 0.0, 0.0F, 0.0F);
        playerList.addGlue(player);
        level.m_7967_(player);
        if (level.getEntityGlue(player.m_20148_()) == null) level.putEntityGlue(player);
        return player;
    }

    private static Path entitiesFile(ServerLevel level) { return level.dirGlue().resolve("entities.snbt"); }

    /** Glue: writes each level's saved data and its entities (not players) under the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.m_8895_().saveGlue();
            ListTag list = new ListTag();
            for (Entity e : level.entities().values()) {
                if (e instanceof Player || e.m_213877_()) continue;
                CompoundTag tag = e.saveGlue();
                if (tag != null) list.add(tag);
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", list);
            root.m_128356_("Time", level.m_46467_());
            try {
                Files.createDirectories(level.dirGlue());
                Files.writeString(entitiesFile(level), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                System.err.println("[world] could not save entities of " + level + ": " + ex);
            }
        }
    }

    /** Glue: reads each level's entities back (they join through addFreshEntity); saved data loads on first use. */
    public void loadAll() {
        for (ServerLevel level : levels.values()) {
            Path file = entitiesFile(level);
            if (!Files.exists(file)) continue;
            try {
                CompoundTag root = TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
                level.setGameTimeGlue(root.m_128454_("Time"));
                ListTag list = root.m_128437_("Entities", 10);
                for (int i = 0; i < list.size(); i++) {
                    Entity e = EntityType.loadEntity(list.m_128728_(i), level);
                    if (e != null) level.m_7967_(e);
                }
            } catch (Exception ex) {
                System.err.println("[world] could not load entities of " + level + ": " + ex);
            }
        }
    }
}
