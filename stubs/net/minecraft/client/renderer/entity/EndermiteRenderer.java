// Stand-in for Minecraft's EndermiteRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

public class EndermiteRenderer extends HumanoidMobRenderer<Endermite> {
    public EndermiteRenderer(EntityRendererProvider.Context context, ResourceLocation texture) { super(context, texture); }
}
