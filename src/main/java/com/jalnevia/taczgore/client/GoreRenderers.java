/*
 * Connects the mod's rendering to the client MOD bus. One handler binds a renderer to each of the
 * three gore entity types and to the decal block entity. The other adds a MutilationLayer to each
 * player skin renderer and to the renderer of each registered entity type that is a
 * LivingEntityRenderer.
 */
package com.jalnevia.taczgore.client;

import com.jalnevia.taczgore.block.ModBlockEntities;
import com.jalnevia.taczgore.entity.ModEntityTypes;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the gore renderers, and the wound layer on every living entity renderer, on the MOD bus.
 */
@Mod.EventBusSubscriber(modid = "taczgore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GoreRenderers {

    private GoreRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.GIB_CHUNK.get(), GibChunkRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BLOOD_SPLAT.get(), BloodSplatRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BLOOD_POOL.get(), BloodPoolRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BLOOD_DECAL.get(), BloodDecalBlockEntityRenderer::new);
    }

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            addLayer(event.getSkin(skin));
        }
        // Every registered entity type is tried through a raw cast. A ClassCastException from
        // getRenderer skips that type, and a renderer that comes back but is not living is skipped
        // by the instanceof check in addLayer.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            try {
                addLayer(event.getRenderer((EntityType) type));
            } catch (ClassCastException notLiving) {
                // Only living entity renderers take layers.
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayer(EntityRenderer<?> renderer) {
        // The raw LivingEntityRenderer lets one MutilationLayer type be added to renderers of any
        // living entity type.
        if (renderer instanceof LivingEntityRenderer living) {
            living.m_115326_(new MutilationLayer<>(living));
        }
    }
}
