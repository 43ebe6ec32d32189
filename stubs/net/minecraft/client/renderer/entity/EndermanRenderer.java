// Stand-in for Minecraft's EndermanRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;

public class EndermanRenderer extends HumanoidMobRenderer<EnderMan> {
    public EndermanRenderer(EntityRendererProvider.Context context, ResourceLocation texture) { super(context, texture); }
}
