// Stand-in for Minecraft's ZombieVillagerRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.ZombieVillager;

public class ZombieVillagerRenderer extends LivingEntityRenderer<ZombieVillager, EntityModel<ZombieVillager>> {
    private final ResourceLocation texture;

    public ZombieVillagerRenderer(EntityRendererProvider.Context context, EntityModel<ZombieVillager> model, ResourceLocation texture) {
        super(context, model, 0.5F);
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(ZombieVillager entity) { return texture; }
}
