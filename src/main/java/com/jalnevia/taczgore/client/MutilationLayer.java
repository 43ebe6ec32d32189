/*
 * Render layer for wounded entities. It asks GoreSkinPainter for a wound-painted copy of the
 * entity's skin, draws the model a second time with that texture, and then renders a blood decal
 * for every wound. Wounds come from WoundGallery at the level's current game time, and the
 * renderer's own texture is the base.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.jalnevia.taczgore.gore.BulletWound;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MutilationLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * Kept so the layer can ask the parent renderer for the entity's texture each frame.
     */
    private final LivingEntityRenderer<T, M> renderer;

    public MutilationLayer(LivingEntityRenderer<T, M> renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                         T entity, float limbSwing, float limbSwingAmount, float partialTick,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_20145_()) return;

        List<BulletWound> wounds = WoundGallery.forEntity(entity.m_19879_(), entity.m_9236_().m_46467_());

        if (!wounds.isEmpty()) {
            ResourceLocation base = renderer.m_5478_(entity);
            if (base != null) {
                BloodTone tone = BloodTone.of(entity);
                // damaged returns base itself when no torn texture could be made, so the equality
                // check below skips the second model pass in that case.
                ResourceLocation torn = GoreSkinPainter.damaged(base, wounds, entity.m_19879_(),
                        entity.m_9236_().m_46467_(), tone, m_117386_(), entity, partialTick);

                // Re-render the model with the torn texture over the normal skin
                if (!torn.equals(base)) {
                    m_117386_().m_7695_(poseStack,
                            buffers.m_6299_(SkinPassRenderType.tornSkin(torn)),
                            packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
                }

                // Decals are drawn even when no torn texture was made. Each is given the same
                // woundSeed that GoreSkinPainter uses for that wound, so its pattern stays stable
                // between frames.
                for (BulletWound wound : wounds) {
                    BloodDecal.render(poseStack, buffers, packedLight, entity,
                            wound.lx(), wound.ly(), wound.lz(), wound.severity(), tone,
                            GoreSkinPainter.woundSeed(wound), partialTick);
                }
            }
        }
    }
}
