/*
 * Draws each gib chunk entity as a small spinning, fading piece of meat or bone. The render method
 * scales and rotates the pose from entity state, picks one of three model variants from the seed,
 * and fetches that model's quads from GibModelLoader. When that list is empty, it draws a tinted
 * unit cube instead. Textures are loaded lazily into a static array shared by every instance, and
 * both the render method and the texture getter call ensureTextures first so the array is filled
 * before use.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.jalnevia.taczgore.entity.GibChunkEntity;

import java.io.InputStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;

/**
 * Renders gib chunks using small external block-model JSON files parsed at
 * runtime. Models are picked by random-ish variant derived from seed and kind.
 */
public class GibChunkRenderer extends EntityRenderer<GibChunkEntity> {

    /**
     * Serves as the number of model variants per kind and also as the length of the texture array
     * (meat, bone, cube fallback).
     */
    private static final int KINDS = 3;
    /**
     * Slot 0 is meat, slot 1 is bone and slot 2 is the cube fallback; the array is null until the
     * first ensureTextures call.
     */
    private static ResourceLocation[] textures;

    public GibChunkRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GibChunkEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Must run before textures is indexed below; every later call returns at once.
        ensureTextures();

        poseStack.m_85836_();
        float s = entity.getSize();
        // Uniform scale by entity size, applied before the rotations, so a size of 0.5 halves
        // every model coordinate; parse has already fitted those coordinates to a one-unit box.
        poseStack.m_85841_(s, s, s);

        float spin = entity.getSpinRate();
        int seed = entity.getSeed();
        // The first two angles advance with partialTick at 12 and 8 times the spin rate so motion
        // between ticks stays smooth. The third is a fixed tilt from the seed: seed 400 gives 40
        // degrees, and a negative seed gives a negative angle.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getSpinX() + partialTick * 12f * spin));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.getSpinY() + partialTick * 8f * spin));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(seed % 360f));

        int remaining = entity.getLifetime() - entity.getAge();
        // Fades over the last 15 ticks: 6 ticks left gives alpha 0.4, and zero or negative
        // remaining clamps to 0.
        float alpha = remaining < 15 ? Math.max(0f, remaining / 15f) : 1f;

        boolean bone = entity.getKind() == GibChunkEntity.Kind.BONE;
        // floorMod keeps the index in 0..2 even for negative seeds. Seed 37 gives 37>>4 = 2, so
        // the model is gib_meat_3. Seed -1 gives -1>>4 = -1, and floorMod turns that into 2, also
        // variant 3.
        int variant = Math.floorMod(seed >> 4, KINDS);
        String model = (bone ? "gib_bone_" : "gib_meat_") + (variant + 1);

        // The list is empty when the model file was absent or failed to parse, and that selects
        // the cube branch below.
        List<GibModelLoader.Quad> quads = GibModelLoader.get(model);
        ResourceLocation tex = bone ? textures[1] : textures[0];

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        if (!quads.isEmpty()) {
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(tex));
            for (GibModelLoader.Quad q : quads) {
                drawQuad(vc, pose, q, alpha, packedLight);
            }
        } else {
            // The cube fallback uses the third texture and takes its colour from the entity's RGB
            // rather than a per-face grey.
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(textures[2]));
            drawCube(vc, pose, entity.getR(), entity.getG(), entity.getB(), alpha, packedLight);
        }

        // Balances the opening pose-stack call so the scale and rotations don't carry into later
        // renders.
        poseStack.m_85849_();
    }

    /**
     * Emits the four corners of a loaded quad, tinted grey by its face shade: shade 0.72 gives 183
     * (truncated from 183.6). Overlay is fixed at 0 and light comes from the caller.
     */
    private static void drawQuad(VertexConsumer vc, Matrix4f pose, GibModelLoader.Quad q,
                                 float alpha, int packedLight) {
        int grey = (int)(255 * q.shade);
        int a = (int)(alpha * 255);
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(pose, q.x[i], q.y[i], q.z[i])
                    .m_6122_(grey, grey, grey, a)
                    .m_7421_(q.u[i], q.v[i])
                    .m_86008_(0)
                    .m_85969_(packedLight)
                    .m_5601_(q.nx, q.ny, q.nz)
                    .m_5752_();
        }
    }

    /**
     * Draws a unit cube centred on the origin, the same box that loaded models are fitted to. Each
     * face's normal and shade equal the matching GibModelLoader.Direction values, so faces darken
     * alike in both paths.
     */
    private static void drawCube(VertexConsumer vc, Matrix4f pose, int r, int g, int b,
                                 float alpha, int packedLight) {
        quad(vc, pose, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f,
                0, 0, 1, 1.0f, r, g, b, alpha, packedLight);
        quad(vc, pose, 0.5f, -0.5f, -0.5f, -0.5f, -0.5f, -0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
                0, 0, -1, 0.72f, r, g, b, alpha, packedLight);
        quad(vc, pose, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, 0.5f, -0.5f,
                0, 1, 0, 0.95f, r, g, b, alpha, packedLight);
        quad(vc, pose, -0.5f, -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f,
                0, -1, 0, 0.55f, r, g, b, alpha, packedLight);
        quad(vc, pose, 0.5f, -0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f,
                1, 0, 0, 0.8f, r, g, b, alpha, packedLight);
        quad(vc, pose, -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f,
                -1, 0, 0, 0.62f, r, g, b, alpha, packedLight);
    }

    /**
     * Writes one face with full 0..1 UVs in corner order (0,0), (1,0), (1,1), (0,1), so the whole
     * texture covers each face.
     */
    private static void quad(VertexConsumer vc, Matrix4f pose,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float nx, float ny, float nz, float shade,
                             int r, int g, int b, float alpha, int packedLight) {
        // Darkens the entity colour by the face shade, with truncation: r 200 at shade 0.55 gives
        // 110.
        int rr = (int)(r * shade);
        int rg = (int)(g * shade);
        int rb = (int)(b * shade);
        int a = (int)(alpha * 255);
        vc.m_252986_(pose, x0, y0, z0).m_6122_(rr, rg, rb, a).m_7421_(0f, 0f)
                .m_86008_(0).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(pose, x1, y1, z1).m_6122_(rr, rg, rb, a).m_7421_(1f, 0f)
                .m_86008_(0).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(pose, x2, y2, z2).m_6122_(rr, rg, rb, a).m_7421_(1f, 1f)
                .m_86008_(0).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(pose, x3, y3, z3).m_6122_(rr, rg, rb, a).m_7421_(0f, 1f)
                .m_86008_(0).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(GibChunkEntity entity) {
        // Fills the array if this getter runs before any render call; it reports the model
        // texture, never the cube fallback's.
        ensureTextures();
        boolean bone = entity.getKind() == GibChunkEntity.Kind.BONE;
        return bone ? textures[1] : textures[0];
    }

    private static void ensureTextures() {
        // Loading happens only once, and a slot that fell back to a plain resource path is never
        // retried.
        if (textures != null) return;
        textures = new ResourceLocation[KINDS];
        // Each row holds the source image path inside the taczgore namespace, the name to register
        // the dynamic texture under, and the fallback path used when loading fails.
        String[][] defs = {
                {"textures/entity/gib_custom_meat.png", "gib_custom_meat", "textures/block/gib_chunk.png"},
                {"textures/entity/gib_custom_bone.png", "gib_custom_bone", "textures/block/gib_bone.png"},
                {"textures/block/gib_chunk.png", "gib_chunk_legacy", "textures/block/gib_chunk.png"},
        };
        for (int i = 0; i < KINDS; i++) {
            try {
                // Any exception while looking up, reading or registering the image drops this slot
                // to its fallback path in the catch below.
                Resource res = Minecraft.m_91087_().m_91098_()
                        .m_213713_(new ResourceLocation("taczgore", defs[i][0])).get();
                try (InputStream in = res.m_215507_()) {
                    NativeImage img = NativeImage.m_85058_(in);
                    DynamicTexture dyn = new DynamicTexture(img);
                    // Registers the decoded image as a dynamic texture and stores the location
                    // returned for it.
                    textures[i] = Minecraft.m_91087_().m_91097_()
                            .m_118490_("taczgore/" + defs[i][1], dyn);
                }
            } catch (Exception e) {
                textures[i] = new ResourceLocation("taczgore:" + defs[i][2]);
            }
        }
    }
}
