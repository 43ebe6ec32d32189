// Stand-in for Minecraft's EndermanRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;

public class EndermanRenderer extends LivingEntityRenderer<EnderMan, EntityModel<EnderMan>> {
    private final ResourceLocation texture;

    public EndermanRenderer(EntityRendererProvider.Context context, EntityModel<EnderMan> model, ResourceLocation texture) {
        super(context, model, 0.5F);
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(EnderMan entity) { return texture; }
}
