// Stand-in for Minecraft's HumanoidMobRenderer (host, not rebuilt): a humanoid model with one skin.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidMobRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, HumanoidModel<T>> {
    private final ResourceLocation texture;

    public HumanoidMobRenderer(EntityRendererProvider.Context context, ResourceLocation texture) {
        super(context, new HumanoidModel<>(), 0.5F);
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(T entity) { return texture; }
}
