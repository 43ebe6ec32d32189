// Stand-in for Minecraft's entity and block entity render dispatchers (host, not rebuilt): renders
// the client level's entities and block entities with the registered renderers into vertex buffers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.EndermiteRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ZombieVillagerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class LevelRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;

    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
    public final Map<String, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();

    /** The host's own renderers for its mobs and player skins, then the ones the mods registered. */
    public LevelRenderer(EntityRenderersEvent.RegisterRenderers registered) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        entityRenderers.put(EntityType.f_20501_, new HumanoidMobRenderer<>(context, skin("zombie/zombie")));
        entityRenderers.put(EntityType.f_20524_, new HumanoidMobRenderer<>(context, skin("skeleton/skeleton")));
        entityRenderers.put(EntityType.f_20566_, new EndermanRenderer(context, skin("enderman/enderman")));
        entityRenderers.put(EntityType.f_20567_, new EndermiteRenderer(context, skin("endermite")));
        entityRenderers.put(EntityType.f_20530_, new ZombieVillagerRenderer(context, skin("zombie_villager/zombie_villager")));
        HumanoidMobRenderer<Player> wide = new HumanoidMobRenderer<>(context, skin("player/wide/steve"));
        skins.put("default", wide);
        skins.put("slim", new HumanoidMobRenderer<>(context, skin("player/slim/alex")));
        registered.entities.forEach((type, provider) -> entityRenderers.put(type, provider.m_174009_(context)));
        BlockEntityRendererProvider.Context beContext = new BlockEntityRendererProvider.Context();
        registered.blockEntities.forEach((type, provider) -> blockEntityRenderers.put(type, provider.m_173570_(beContext)));
    }

    private static ResourceLocation skin(String name) { return new ResourceLocation("minecraft", "textures/entity/" + name + ".png"); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> getRenderer(T entity) {
        // Every player gets the "default" renderer; Minecraft's dispatcher picks by the player's
        // model name, such as "slim", and falls back to "default".
        return (EntityRenderer<T>) (entity instanceof Player ? skins.get("default") : entityRenderers.get(entity.m_6095_()));
    }

    /** Draws every entity and block entity of the level once, the camera at the origin. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void renderLevel(ClientLevel level, float partialTick, MultiBufferSource buffers) {
        PoseStack poseStack = new PoseStack();
        // No frustum or distance culling here, unlike Minecraft.
        for (Entity entity : level.entities()) {
            EntityRenderer renderer = getRenderer(entity);
            if (renderer == null || entity.m_213877_()) continue;
            poseStack.m_85836_();
            // Uses the current position, not interpolated by partialTick or made relative to the
            // camera as in Minecraft.
            poseStack.m_85837_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            // Every entity is lit at FULL_BRIGHT here, where Minecraft takes packed light from the
            // level.
            renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
            poseStack.m_85849_();
        }
        for (Map.Entry<BlockPos, BlockEntity> entry : level.blockEntities().entrySet()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(entry.getValue().m_58903_());
            if (renderer == null) continue;
            poseStack.m_85836_();
            poseStack.m_85837_(entry.getKey().m_123341_(), entry.getKey().m_123342_(), entry.getKey().m_123343_());
            renderer.m_6922_(entry.getValue(), partialTick, poseStack, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }
    }
}
