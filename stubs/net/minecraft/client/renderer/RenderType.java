// Stand-in for Minecraft's RenderType (host, not rebuilt): a name and the texture it draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();
    private final CompositeState state;

    private RenderType(String name, CompositeState state) {
        super(name, () -> {}, () -> {});
        this.state = state;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Only name and state are kept; format, mode, buffer size and the flags are ignored,
        // unlike Minecraft's.
        return new RenderType(name, state);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType("entity_translucent",
                CompositeState.m_110628_().m_173290_(new TextureStateShard(t, false, false)).m_110691_(true)));
    }

    public String name() { return name; }

    public ResourceLocation texture() { return state.texture == null ? null : state.texture.texture(); }

    @Override public String toString() { return name + "[" + texture() + "]"; }

    public static final class CompositeState {
        private TextureStateShard texture;

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final CompositeState state = new CompositeState();

            /**
             * Every shard but the texture is dropped, so render types here differ only by name and
             * texture.
             */
            public CompositeStateBuilder m_173292_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_173290_(TextureStateShard shard) { state.texture = shard; return this; }
            public CompositeStateBuilder m_110685_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110671_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110677_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110663_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110687_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110669_(RenderStateShard shard) { return this; }
            public CompositeStateBuilder m_110675_(RenderStateShard shard) { return this; }
            public CompositeState m_110691_(boolean outline) { return state; }
        }
    }
}
