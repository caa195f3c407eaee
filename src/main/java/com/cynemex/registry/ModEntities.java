package com.cynemex.registry;

import com.cynemex.Cynemex;
import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.entity.WagonEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All entity types — registered with Forge's EventBus.
 */
@Mod.EventBusSubscriber(modid = Cynemex.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    private ModEntities() {}

    /**
     * Entries exist only once register(modBus) has run from the mod constructor. Calling get() on
     * WAGON or MERCHANT_MASTER before registration has completed fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Cynemex.MOD_ID);

    public static final RegistryObject<EntityType<WagonEntity>> WAGON =
        ENTITY_TYPES.register("wagon",
            () -> EntityType.Builder.<WagonEntity>m_20704_(WagonEntity::new, MobCategory.CREATURE)
                .m_20699_(1.9f, 2.9f)   // hitbox size
                .m_20702_(12)           // clientTrackingRange
                .m_20717_(2)            // updateInterval
                .m_20719_()             // fireImmune
                .m_20712_("wagon"));    // build with the entity id

    /**
     * Unlike the wagon, this type is built without the fireImmune call.
     */
    public static final RegistryObject<EntityType<MerchantMasterEntity>> MERCHANT_MASTER =
        ENTITY_TYPES.register("merchant_master",
            () -> EntityType.Builder.<MerchantMasterEntity>m_20704_(MerchantMasterEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.95f)
                .m_20702_(10)
                .m_20712_("merchant_master"));

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    /**
     * {@code EntityAttributeCreationEvent} fires on the mod event bus, not the game bus.
     * Placing the handler inside a {@code @Mod.EventBusSubscriber(bus = MOD)} class
     * registers it on the correct bus automatically.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // These get() calls are valid only because this event fires after the entity types have
        // been registered. Any new type registered above that has attributes needs its own entry
        // here.
        event.put(WAGON.get(),           WagonEntity.createAttributes().m_22265_());
        event.put(MERCHANT_MASTER.get(), MerchantMasterEntity.createAttributes().m_22265_());
    }
}
