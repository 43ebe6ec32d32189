// Stand-in for Minecraft's MultiBufferSource (host, not rebuilt): keeps the vertices per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One vertex as drawn: position, colour, uv, light and normal. */
    record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v, int light, float nx, float ny, float nz) {}

    class BufferSource implements MultiBufferSource {
        /**
         * Keeps every vertex in memory, with no end-batch drawing, unlike Minecraft's
         * BufferSource.
         */
        private final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            List<Vertex> out = vertices.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                private float x, y, z, u, v, nx, ny, nz;
                private int r = 255, g = 255, b = 255, a = 255, light;

                public VertexConsumer m_5483_(double px, double py, double pz) { x = (float) px; y = (float) py; z = (float) pz; return this; }
                public VertexConsumer m_6122_(int cr, int cg, int cb, int ca) { r = cr; g = cg; b = cb; a = ca; return this; }
                public VertexConsumer m_7421_(float tu, float tv) { u = tu; v = tv; return this; }
                // Drops the overlay, which Minecraft's entity vertex format stores with each
                // vertex.
                public VertexConsumer m_86008_(int overlay) { return this; }
                public VertexConsumer m_85969_(int packedLight) { light = packedLight; return this; }
                public VertexConsumer m_5601_(float fx, float fy, float fz) { nx = fx; ny = fy; nz = fz; return this; }
                public void m_5752_() { out.add(new Vertex(x, y, z, r, g, b, a, u, v, light, nx, ny, nz)); }
            };
        }

        public Map<RenderType, List<Vertex>> vertices() { return vertices; }
    }
}
