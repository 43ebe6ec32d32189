// Stand-in for Minecraft's ModelPart (host, not rebuilt): cubes with box-UV polygons, child parts,
// a visitor over every cube with its pose, and drawing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /**
     * Gives null for an unknown name, where Minecraft's ModelPart throws NoSuchElementException.
     */
    public ModelPart m_171324_(String name) { return children.get(name); }

    public void m_104227_(float x, float y, float z) { f_104200_ = x; f_104201_ = y; f_104202_ = z; }

    private void translateAndRotate(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0)
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
    }

    public void m_171309_(PoseStack poseStack, Visitor visitor) { visit(poseStack, visitor, ""); }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        for (int i = 0; i < cubes.size(); i++) visitor.m_171341_(poseStack.m_85850_(), path, i, cubes.get(i));
        children.forEach((name, child) -> child.visit(poseStack, visitor, path + "/" + name));
        poseStack.m_85849_();
    }

    /** This part and all parts below it. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    /**
     * Has no visibility flag, so the part and its children are always drawn, unlike Minecraft's.
     */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Normals are written as stored, not turned by the pose's normal matrix as in Minecraft.
        for (Cube cube : cubes)
            for (Polygon polygon : cube.f_104341_)
                for (Vertex v : polygon.f_104359_)
                    consumer.m_252986_(pose, v.f_104371_.x() / 16.0F, v.f_104371_.y() / 16.0F, v.f_104371_.z() / 16.0F)
                            .m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)).m_7421_(v.f_104372_, v.f_104373_)
                            .m_86008_(overlay).m_85969_(light).m_5601_(polygon.f_104360_.x(), polygon.f_104360_.y(), polygon.f_104360_.z())
                            .m_5752_();
        children.values().forEach(child -> child.m_104306_(poseStack, consumer, light, overlay, r, g, b, a));
        poseStack.m_85849_();
    }

    @FunctionalInterface
    public interface Visitor {
        void m_171341_(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static final class Cube {
        public final float f_104335_, f_104336_, f_104337_, f_104338_, f_104339_, f_104340_;
        private final Polygon[] f_104341_;

        /** A box at (x, y, z) of size (w, h, d) pixels, textured box-UV style from (texU, texV). */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d, boolean mirror, float texW, float texH) {
            float x2 = x + w, y2 = y + h, z2 = z + d;
            if (mirror) { float t = x; x = x2; x2 = t; }
            // Stored after the mirror swap, so the mirrored f_102812_ of HumanoidModel (x = -1, w
            // = 4) gets f_104335_ = 3 and f_104338_ = -1; Minecraft keeps min below max.
            f_104335_ = x; f_104336_ = y; f_104337_ = z; f_104338_ = x2; f_104339_ = y2; f_104340_ = z2;
            float u0 = texU, u1 = texU + d, u2 = texU + d + w, u3 = texU + d + w + d, u4 = texU + d + w + d + w;
            float v0 = texV, v1 = texV + d, v2 = texV + d + h;
            // Mirroring here only swaps the x bounds and negates the side normals; Minecraft also
            // reverses each mirrored polygon's vertex order.
            float mx = mirror ? -1 : 1;
            f_104341_ = new Polygon[] {
                    face(texW, texH, u2, v0, u2 + w, v1, 0, -1, 0, x2, y, z, x, y, z, x, y, z2, x2, y, z2),
                    face(texW, texH, u1, v0, u2, v1, 0, 1, 0, x2, y2, z2, x, y2, z2, x, y2, z, x2, y2, z),
                    face(texW, texH, u0, v1, u1, v2, -mx, 0, 0, x, y, z, x, y, z2, x, y2, z2, x, y2, z),
                    face(texW, texH, u1, v1, u2, v2, 0, 0, -1, x2, y, z, x, y, z, x, y2, z, x2, y2, z),
                    face(texW, texH, u2, v1, u3, v2, mx, 0, 0, x2, y, z2, x2, y, z, x2, y2, z, x2, y2, z2),
                    face(texW, texH, u3, v1, u4, v2, 0, 0, 1, x, y, z2, x2, y, z2, x2, y2, z2, x, y2, z2),
            };
        }

        private static Polygon face(float texW, float texH, float ua, float va, float ub, float vb, float nx, float ny, float nz,
                                    float... corners) {
            float[][] uv = { { ub, va }, { ua, va }, { ua, vb }, { ub, vb } };
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++)
                vertices[i] = new Vertex(new Vector3f(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]), uv[i][0] / texW, uv[i][1] / texH);
            return new Polygon(vertices, new Vector3f(nx, ny, nz));
        }
    }

    public static final class Polygon {
        public final Vertex[] f_104359_;
        public final Vector3f f_104360_;

        public Polygon(Vertex[] vertices, Vector3f normal) {
            this.f_104359_ = vertices;
            this.f_104360_ = normal;
        }
    }

    public static final class Vertex {
        public final Vector3f f_104371_;
        public final float f_104372_;
        public final float f_104373_;

        public Vertex(Vector3f pos, float u, float v) {
            this.f_104371_ = pos;
            this.f_104372_ = u;
            this.f_104373_ = v;
        }
    }
}
