package com.cynemex.client;

import com.cynemex.Cynemex;
import com.cynemex.entity.MerchantMasterEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Merchant Master with the vanilla villager model and texture. */
public class MerchantMasterRenderer extends MobRenderer<MerchantMasterEntity, VillagerModel<MerchantMasterEntity>> {

    /**
     * One shared texture from Cynemex.mc; this entity ships no texture of its own.
     */
    private static final ResourceLocation TEXTURE =
            Cynemex.mc("textures/entity/villager/villager.png");

    public MerchantMasterRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius MobRenderer draws under the entity.
        super(ctx, new VillagerModel<>(ctx.m_174023_(ModelLayers.f_171210_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(MerchantMasterEntity entity) {
        // Every merchant looks the same: there is no per-entity texture choice.
        return TEXTURE;
    }
}
