// Stand-in for Minecraft 1.20.1 (Level), not the library: written for Cynemex's build and example.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A flat world: grass at y 63 on dirt (bedrock at -64), air above; blocks set later are kept in a map.
 * No fluids, a huge border. Entities live in a map by UUID.
 */
public class Level implements BlockGetter {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final int GROUND_TOP_GLUE = 63;
    public static final int MIN_Y_GLUE = -64;

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final RandomSource random;
    private DamageSources damageSources;
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.random = RandomSource.m_216335_(dimension.m_135782_().toString().hashCode());
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getServer (null on the client) */
    public @Nullable MinecraftServer m_7654_() { return null; }
    /** getGameTime */
    public long m_46467_() { return gameTime; }
    public void setGameTimeGlue(long t) { gameTime = t; }
    /** getRandom */
    public RandomSource m_213780_() { return random; }
    /** getWorldBorder */
    public WorldBorder m_6857_() { return border; }
    /** damageSources */
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(); return damageSources; }
    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(2.0F); }

    // --- blocks -------------------------------------------------------------------------------

    /** getBlockState */
    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        int y = pos.m_123342_();
        if (y > GROUND_TOP_GLUE || y < MIN_Y_GLUE) return Blocks.AIR.defaultBlockState();
        if (y == GROUND_TOP_GLUE) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y == MIN_Y_GLUE) return Blocks.BEDROCK.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }
    /** getFluidState */
    @Override public FluidState m_6425_(BlockPos pos) { return FluidState.EMPTY; }

    /** getHeight(type, x, z): the first free y above the highest non-air block of the column */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = GROUND_TOP_GLUE;
        for (BlockPos p : blocks.keySet()) if (p.m_123341_() == x && p.m_123343_() == z) top = Math.max(top, p.m_123342_());
        for (int y = top; y >= MIN_Y_GLUE; y--) if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        return MIN_Y_GLUE;
    }

    /** noCollision: no solid block inside the box */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            if (m_8055_(new BlockPos(x, y, z)).getBlock().isSolidGlue()) return false;
        return true;
    }

    // --- sound (no-op) ------------------------------------------------------------------------

    /** playSound at a block */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** playSound at a point */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- entities -----------------------------------------------------------------------------

    /** Glue: the level's entities by UUID (players included), in the order they joined. */
    public Map<UUID, Entity> entities() { return entities; }
    public @Nullable Entity getEntityGlue(UUID id) { return entities.get(id); }
    /** Glue: takes the entity out of the level (called by Entity removal). */
    public void removeEntityGlue(Entity entity) { entities.remove(entity.m_20148_(), entity); }
    /** Glue: puts an entity in the map without the join event (players, teleports). */
    public void putEntityGlue(Entity entity) { entities.put(entity.m_20148_(), entity); }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled join leaves the entity out */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!type.isInstance(e) || e.m_213877_() || !e.m_20191_().m_82381_(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }

    /** getNearestPlayer(entity, maxDistance): spectators never count; a negative distance means any */
    public @Nullable Player m_45930_(Entity from, double maxDistance) {
        return nearestPlayerGlue(from.m_20185_(), from.m_20186_(), from.m_20189_(), maxDistance);
    }
    /** getNearestPlayer(x, y, z, maxDistance, spectatorsToo=false) */
    public @Nullable Player nearestPlayerGlue(double x, double y, double z, double maxDistance) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || !p.m_6084_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
}
