/*
 * Draws each blood pool as one flat, tinted, textured square lying in its local XZ plane, sized by
 * the entity's current scale and turned by an angle derived from the entity. All colour comes from
 * the vertex tint. The texture is a single 32×32 white image whose alpha alone carries the puddle
 * shape; it is built once from a fixed seed and shared through the static texture field. Both the
 * draw method and m_5478_ call ensureTexture first, so whichever runs first creates it and every
 * pool reuses the same location afterwards.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.jalnevia.taczgore.entity.BloodPoolEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;

/**
 * Renders {@link BloodPoolEntity} puddles. One shared procedurally generated texture is used
 * by every pool; variation comes from RGB tint, scale, and rotation.
 */
public class BloodPoolRenderer extends EntityRenderer<BloodPoolEntity> {

    /**
     * Side length in pixels of the generated image; drawBlob clamps its bounding box to
     * 0..TEX_SIZE-1.
     */
    private static final int TEX_SIZE = 32;

    /**
     * Null until ensureTexture first runs. Once it is set, either to the registered dynamic
     * texture or to the fallback file, it is never rebuilt.
     */
    private static ResourceLocation texture;

    public BloodPoolRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(BloodPoolEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();

        // The angle depends only on entity.m_19879_() and the red channel, so it stays fixed
        // across frames while they do; e.g. 5 and 158 give (365 + 2054) % 360 = 259 degrees.
        float rotation = (entity.m_19879_() * 73 + entity.getBloodR() * 13) % 360;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        float scale = entity.getCurrentScale(partialTick);
        // The same factor is applied on all three axes, so the unit quad grows evenly. The lift on
        // the next line comes after this, so it is scaled too.
        poseStack.m_85841_(scale, scale, scale);
        // Small lift along local Y, the axis the quad's normal points along, which keeps it just
        // above the surface as the splat renderer does along its own normal.
        poseStack.m_252880_(0.0f, 0.015f, 0.0f);

        float alpha = entity.getAlpha();
        // Dryness is the inverse of alpha, so fading pools also darken. At full dryness red keeps
        // 78%, green 62% and blue 52% of its value; e.g. alpha 0.5 and red 158 give 0.62 × 0.89 ≈
        // 0.551, or 140 of 255.
        float dry = 1.0f - alpha;
        float r = entity.getBloodR() / 255.0f;
        float g = entity.getBloodG() / 255.0f;
        float b = entity.getBloodB() / 255.0f;
        r = r * (1.0f - dry * 0.22f);
        g = g * (1.0f - dry * 0.38f);
        b = b * (1.0f - dry * 0.48f);

        // Must run before the texture is used to pick the render type below, since the field
        // starts null.
        ensureTexture();

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(texture));
        // The normal is fixed at (0, 1, 0) to match the quad's plane, and the 0.92 factor caps a
        // fully opaque pool at 234 of 255 alpha.
        quad(vc, mat, 0.0f, 1.0f, 0.0f, r, g, b, alpha * 0.92f, packedLight);

        // Must stay paired with the m_85836_ call at the top of the method.
        poseStack.m_85849_();
    }

    /**
     * Emits one four-vertex square spanning -0.5..0.5 on X and Z at y = 0, with texture
     * coordinates running 0..1 corner to corner so the whole image covers it once. Colour and
     * alpha are truncated to 0..255 integers with no clamping, so callers must pass values in
     * 0..1. The same colour, alpha, light and normal are written on every vertex.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, float nx, float ny, float nz,
                              float r, float g, float b, float alpha, int packedLight) {
        int cr = (int) (r * 255.0f);
        int cg = (int) (g * 255.0f);
        int cb = (int) (b * 255.0f);
        int a = (int) (alpha * 255.0f);
        vc.m_252986_(mat, -0.5f, 0.0f, -0.5f).m_6122_(cr, cg, cb, a).m_7421_(0.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat,  0.5f, 0.0f, -0.5f).m_6122_(cr, cg, cb, a).m_7421_(1.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat,  0.5f, 0.0f,  0.5f).m_6122_(cr, cg, cb, a).m_7421_(1.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat, -0.5f, 0.0f,  0.5f).m_6122_(cr, cg, cb, a).m_7421_(0.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(BloodPoolEntity entity) {
        ensureTexture();
        return texture;
    }

    /**
     * Builds the image, wraps it in a DynamicTexture and registers it through
     * Minecraft.m_91087_().m_91097_() under the base name taczgore/blood_pool, keeping the
     * returned location. Any exception instead stores the bundled blood_decal_0.png location;
     * because the field is then non-null, generation is not attempted again.
     */
    private static void ensureTexture() {
        if (texture != null) return;
        try {
            NativeImage img = generatePoolImage();
            DynamicTexture dyn = new DynamicTexture(img);
            texture = Minecraft.m_91087_().m_91097_()
                    .m_118490_("taczgore/blood_pool", dyn);
        } catch (Exception e) {
            texture = new ResourceLocation("taczgore:textures/block/blood_decal_0.png");
        }
    }

    /**
     * The image starts fully transparent with every colour channel at 255, so only alpha varies
     * and the vertex tint supplies the colour. The fixed seed makes the shape identical each time
     * it is built. Layers go outward: a main blob near the centre, then lobes based 4 px out, edge
     * blobs based 9 px out and small drops based 12 px out. Each layer has a smaller base radius
     * and alpha than the one before, and later layers add onto earlier coverage through drawBlob.
     */
    private static NativeImage generatePoolImage() {
        NativeImage img = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        for (int y = 0; y < TEX_SIZE; y++) {
            for (int x = 0; x < TEX_SIZE; x++) {
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        RandomSource rng = RandomSource.m_216335_(1282371436L);
        // The centre moves away from the image middle (16, 16) by a seeded jitter scaled by 2.
        float cx = TEX_SIZE / 2.0f + (rng.m_188501_() - 0.5f) * 2.0f;
        float cy = TEX_SIZE / 2.0f + (rng.m_188501_() - 0.5f) * 2.0f;
        drawBlob(img, cx, cy, 11.0f + rng.m_188501_() * 2.0f, 210);

        int lobes = 4 + rng.m_188503_(3);
        for (int i = 0; i < lobes; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            double dist = 4.0 + rng.m_188500_() * 5.0;
            float lx = cx + (float) (Math.cos(angle) * dist);
            float ly = cy + (float) (Math.sin(angle) * dist);
            drawBlob(img, lx, ly, 5.5f + rng.m_188501_() * 3.0f, 185 + rng.m_188503_(25));
        }

        for (int i = 0; i < 16; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            double dist = 9.0 + rng.m_188500_() * 3.5;
            float ex = cx + (float) (Math.cos(angle) * dist);
            float ey = cy + (float) (Math.sin(angle) * dist);
            drawBlob(img, ex, ey, 2.0f + rng.m_188501_() * 1.5f, 165 + rng.m_188503_(20));
        }

        for (int i = 0; i < 6; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            double dist = 12.0 + rng.m_188500_() * 4.0;
            float dx = cx + (float) (Math.cos(angle) * dist);
            float dy = cy + (float) (Math.sin(angle) * dist);
            drawBlob(img, dx, dy, 0.8f + rng.m_188501_() * 1.0f, 130 + rng.m_188503_(40));
        }

        return img;
    }

    /**
     * Adds a soft disc of alpha. Each pixel whose centre (x + 0.5, y + 0.5) lies within the radius
     * gets alpha scaled linearly, from full at the centre to 62% at the rim, and contributions of
     * 4 or less are skipped. A non-positive alpha or radius draws nothing, and a disc lying
     * entirely off the image gives an empty loop range.
     */
    private static void drawBlob(NativeImage img, float bX, float bY,
                                 float radius, int alpha) {
        if (alpha <= 0 || radius <= 0.0f) return;
        int minX = Math.max(0, (int) Math.floor(bX - radius));
        int maxX = Math.min(TEX_SIZE - 1, (int) Math.ceil(bX + radius));
        int minY = Math.max(0, (int) Math.floor(bY - radius));
        int maxY = Math.min(TEX_SIZE - 1, (int) Math.ceil(bY + radius));
        float rSq = radius * radius;

        for (int y = minY; y <= maxY; y++) {
            float dy = y + 0.5f - bY;
            for (int x = minX; x <= maxX; x++) {
                float dx = x + 0.5f - bX;
                float dSq = dx * dx + dy * dy;
                if (dSq > rSq) continue;
                float dist = (float) Math.sqrt(dSq);
                // E.g. alpha 210 at the rim gives 210 × 0.62 = 130.2, truncated to 130.
                float falloff = 1.0f - (dist / radius) * 0.38f;
                int a = (int) (alpha * falloff);
                if (a <= 4) continue;
                int existing = img.m_84985_(x, y);
                int ea = FastColor.ABGR32.m_266503_(existing);
                // Alpha-over blending caps the result at 255 and never lowers existing coverage;
                // e.g. existing 100 with a contribution of 130 adds 130 × 155 / 255 ≈ 79, giving
                // 179.
                int na = Math.min(255, ea + (int) (a * (255 - ea) / 255.0f));
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(na, 255, 255, 255));
            }
        }
    }
}
