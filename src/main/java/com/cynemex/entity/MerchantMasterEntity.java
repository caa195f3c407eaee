/*
 * A merchant that stays put and offers escort contracts for its route. The route name and title
 * live in synced entity data and are also written to, and read back from, the save tag under
 * "Route" and "Title". The title becomes the display name. On the server, a right-click is routed
 * by sneaking and the held item to wand binding, a creative pick-up into an item that carries both
 * fields, or opening the contracts. Damage is accepted only from one damage-type tag.
 */
package com.cynemex.entity;

import com.cynemex.item.CaravanWandItem;
import com.cynemex.quest.EscortJobs;
import com.cynemex.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;

/**
 * A stationary, invulnerable merchant that offers escort contracts for its route.
 */
public class MerchantMasterEntity extends PathfinderMob {
    /**
     * Both accessors get their starting values in m_8097_. The route starts as an empty string,
     * which hasRoute reads as no route.
     */
    private static final EntityDataAccessor<String> DATA_ROUTE = SynchedEntityData.m_135353_(MerchantMasterEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_TITLE = SynchedEntityData.m_135353_(MerchantMasterEntity.class, EntityDataSerializers.f_135030_);

    public MerchantMasterEntity(EntityType<? extends MerchantMasterEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        // The same two flag calls are repeated at the end of m_7378_, so whatever super.m_7378_
        // restored from a saved tag is set back to true.
        this.m_21557_(true);
        this.m_20331_(true);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_ROUTE, "");
        f_19804_.m_135372_(DATA_TITLE, "Merchant Master");
    }

    public String getRouteName() {
        return f_19804_.m_135370_(DATA_ROUTE);
    }

    public void setRouteName(String name) {
        // A null route is stored as "", so clearing a route makes hasRoute return false.
        f_19804_.m_135381_(DATA_ROUTE, name == null ? "" : name);
    }

    public boolean hasRoute() {
        return !getRouteName().isBlank();
    }

    public String getTitle() {
        return f_19804_.m_135370_(DATA_TITLE);
    }

    public void setTitle(String title) {
        // A null or blank title falls back to the default, so the display name is never empty. For
        // example, setTitle("  ") stores "Merchant Master".
        f_19804_.m_135381_(DATA_TITLE, title == null || title.isBlank() ? "Merchant Master" : title);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(getTitle());
    }

    @Override
    public boolean m_20151_() {
        return true;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // On the client this returns success with no side effects. All the real handling runs on
        // the server.
        if (m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        if (player instanceof ServerPlayer sp) {
            ItemStack held = player.m_21120_(hand);
            // Order matters: a sneaking player holding the wand always binds, even one who also
            // passes the ability check below. Any click that isn't sneaking opens the contracts.
            if (player.m_36341_() && held.m_150930_(ModItems.CARAVAN_WAND.get())) {
                CaravanWandItem.bindMaster(held, this, sp);
                return InteractionResult.CONSUME;
            }
            if (player.m_36341_() && player.m_150110_().f_35937_) {
                pickUp(sp);
                return InteractionResult.CONSUME;
            }
            EscortJobs.openContracts(sp, this);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Copies route and title into the stack's "CaravanMaster" tag under the same keys the entity
     * save uses. It then plays a sound and discards this entity.
     */
    private void pickUp(ServerPlayer player) {
        ItemStack stack = new ItemStack(ModItems.MERCHANT_MASTER.get());
        CompoundTag tag = stack.m_41698_("CaravanMaster");
        tag.m_128359_("Route", getRouteName());
        tag.m_128359_("Title", getTitle());
        player.m_150109_().m_150079_(stack);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12507_, m_5720_(), 0.8F, 1.2F);
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only sources in tag f_268738_ reach the normal damage path. Every other source is
        // ignored, and the method reports that no damage was taken.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public boolean m_6094_() { return false; }
    @Override
    protected void m_7324_(Entity entity) { }
    @Override
    public void m_5997_(double x, double y, double z) { }
    @Override
    public boolean m_6785_(double distance) { return false; }
    @Override
    public boolean m_8023_() { return true; }
    @Override
    protected boolean m_6107_() { return true; }
    @Override
    public boolean m_6573_(Player player) { return false; }
    @Override
    protected ResourceLocation m_7582_() { return BuiltInLootTables.f_78712_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Route", getRouteName());
        tag.m_128359_("Title", getTitle());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // A missing "Route" or "Title" key reads as an empty string. That gives no route and the
        // default title.
        super.m_7378_(tag);
        setRouteName(tag.m_128461_("Route"));
        setTitle(tag.m_128461_("Title"));
        this.m_21557_(true);
        this.m_20331_(true);
    }
}
