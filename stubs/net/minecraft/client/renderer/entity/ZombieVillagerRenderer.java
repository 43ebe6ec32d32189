// Stand-in for Minecraft's ZombieVillagerRenderer (host, not rebuilt): a mixin target.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.ZombieVillager;

public class ZombieVillagerRenderer extends HumanoidMobRenderer<ZombieVillager> {
    public ZombieVillagerRenderer(EntityRendererProvider.Context context, ResourceLocation texture) { super(context, texture); }
}
