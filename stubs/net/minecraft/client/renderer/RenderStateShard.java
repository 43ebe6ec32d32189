// Stand-in for Minecraft's RenderStateShard (host, not rebuilt): named values, no GL state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;

    protected static final RenderStateShard f_173066_ = new Named("entity_translucent_shader");
    protected static final RenderStateShard f_110139_ = new Named("translucent_transparency");
    protected static final RenderStateShard f_110152_ = new Named("lightmap");
    protected static final RenderStateShard f_110154_ = new Named("overlay");
    protected static final RenderStateShard f_110113_ = new Named("lequal_depth_test");
    protected static final RenderStateShard f_110114_ = new Named("color_write");
    protected static final RenderStateShard f_110118_ = new Named("polygon_offset_layering");
    protected static final RenderStateShard f_110125_ = new Named("main_target");

    /**
     * Ignores setup and clear, which Minecraft's shard keeps and runs around each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.name = name; }

    @Override public String toString() { return name; }

    private static final class Named extends RenderStateShard {
        Named(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Ignores blur and mipmap.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }
    }
}
