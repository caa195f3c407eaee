// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityType), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Entity-type stub that registers four vanilla types in Forge's entity registry when the class
 * loads and builds entities through each type's factory; unlike the game, create never checks the
 * level's enabled features before calling the factory.
 */
public class EntityType<T extends Entity> {
    /** horse */
    public static final EntityType<Horse> f_20457_ = register("horse",
            Builder.<Horse>m_20704_(Horse::new, MobCategory.CREATURE).m_20699_(1.3964844f, 1.6f).m_20702_(10));
    /** Glue: the vanilla mule. */
    public static final EntityType<Mule> MULE = register("mule",
            Builder.<Mule>m_20704_(Mule::new, MobCategory.CREATURE).m_20699_(1.3964844f, 1.6f).m_20702_(8));
    /** Glue: the vanilla pillager. */
    public static final EntityType<Pillager> PILLAGER = register("pillager",
            Builder.<Pillager>m_20704_(Pillager::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f).m_20702_(8));
    /** player: never created through its factory */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player",
            Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20702_(32));

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.m_135820_("minecraft:" + name), type);
        return type;
    }

    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String buildId;

    /**
     * Only the factory, dimensions and build id are kept; category, fire immunity, tracking range
     * and update interval are dropped, whereas the real type stores them and returns them from
     * getters.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int trackingRange, int updateInterval, String buildId) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.buildId = buildId;
    }

    /** create: a new entity of this type in the level (not yet added to it) */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /** getDimensions */
    public EntityDimensions m_20680_() { return dimensions; }

    /** getDescriptionId: entity.namespace.path from the registry name */
    public String m_20675_() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "entity.minecraft." + buildId : "entity." + key.toString().replace(':', '.');
    }

    /** Glue: builds an entity from saved data {"id": type id, ...} (see Entity.saveGlue); null if the type is unknown. */
    @Nullable
    public static Entity loadEntity(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        if (entity != null) entity.loadGlue(tag);
        return entity;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? buildId : key.toString();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }
        /** createNothing: a type whose factory makes nothing */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        /** updateInterval */
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        /** fireImmune */
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /** build */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval, id);
        }
    }
}
