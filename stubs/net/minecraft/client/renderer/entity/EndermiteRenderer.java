// Stand-in for Minecraft's EndermiteRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

public class EndermiteRenderer extends LivingEntityRenderer<Endermite, EntityModel<Endermite>> {
    private final ResourceLocation texture;

    public EndermiteRenderer(EntityRendererProvider.Context context, EntityModel<Endermite> model, ResourceLocation texture) {
        super(context, model, 0.5F);
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(Endermite entity) { return texture; }
}
