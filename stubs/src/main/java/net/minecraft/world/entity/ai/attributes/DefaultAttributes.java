// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.DefaultAttributes), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Pillager;

/** The attribute suppliers by entity type: vanilla ones here, mod ones copied in from EntityAttributeCreationEvent. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    /** Used for types without a supplier of their own. */
    public static final AttributeSupplier FALLBACK = AttributeSupplier.m_22244_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.25)
            .m_22268_(Attributes.f_22284_, 0.0)
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22277_, 16.0)
            .m_22268_(Attributes.f_22278_, 0.0)
            .m_22265_();

    static {
        SUPPLIERS.put(EntityType.f_20457_, AbstractHorse.createBaseHorseAttributes().m_22265_());
        SUPPLIERS.put(EntityType.MULE, AbstractChestedHorse.createBaseChestedHorseAttributes().m_22265_());
        SUPPLIERS.put(EntityType.PILLAGER, Pillager.createAttributes().m_22265_());
        SUPPLIERS.put(EntityType.f_20532_, AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0).m_22268_(Attributes.f_22278_, 0.0).m_22265_());
    }

    private DefaultAttributes() {}

    /** Glue: registers the supplier for a type. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    /** Glue: the supplier for a type, or FALLBACK. */
    public static AttributeSupplier get(EntityType<?> type) {
        AttributeSupplier supplier = type == null ? null : SUPPLIERS.get(type);
        return supplier != null ? supplier : FALLBACK;
    }

    /** hasSupplier */
    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
