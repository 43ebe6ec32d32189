package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The RenderType for one skin-wound pass, drawing a wound texture over an entity.
 * One instance is created and cached per wound texture.
 */
public final class SkinPassRenderType extends RenderStateShard {

    /** One RenderType per wound texture; composite states are immutable. */
    private static final Map<ResourceLocation, RenderType> CACHE = new HashMap<>();

    private SkinPassRenderType() {
        // Never instantiated; extending RenderStateShard only makes its protected shard constants
        // usable below, so these no-op runnables never run.
        super("taczgore_render_state", () -> {}, () -> {});
    }

    /** The cached torn-skin pass for {@code texture}. */
    public static RenderType tornSkin(ResourceLocation texture) {
        // Repeated calls for one texture return the same RenderType, so each texture's state is
        // built only once.
        return CACHE.computeIfAbsent(texture, SkinPassRenderType::create);
    }

    private static RenderType create(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110663_(f_110113_)
                .m_110687_(f_110114_)
                .m_110669_(f_110118_)
                .m_110675_(f_110125_)
                .m_110691_(true);

        // Every instance shares this name; they differ only in the texture shard of their state.
        return RenderType.m_173215_(
                "taczgore_wound",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                /*affectsCrumbling*/ false,
                /*sortOnUpload*/ false,
                state);
    }
}
