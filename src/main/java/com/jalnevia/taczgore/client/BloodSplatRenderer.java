/*
 * Draws each blood splat as one tinted, textured square turned to face the vector the entity
 * supplies and then spun by the entity's rotation. The square grows from 75% to full size as it
 * spawns, then fades and darkens as its life runs out. Ten 32×32 alpha-only textures are built
 * together on first use and shared through the static array: eight seeded spatters, one smear and
 * one footprint, with the entity's variant index choosing among them. As with pools, colour comes
 * from the vertex tint, and a variant that fails to build falls back to a bundled decal file.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.jalnevia.taczgore.entity.BloodSplatEntity;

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
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders blood spatter decals produced by {@link BloodSplatEntity}.
 * Generates seeded procedural variants at runtime. Texture variants come from
 * a seeded splatter generator, elongated paint smears, and simple footprint
 * stamps drawn with the same render type.
 */
public class BloodSplatRenderer extends EntityRenderer<BloodSplatEntity> {

    /**
     * Indexes 0–7 are spatters, and SMEAR_VARIANT and FOOTPRINT_VARIANT take the last two slots.
     * Any entity variant is wrapped into this range with floorMod.
     */
    private static final int VARIANTS = 10;
    private static final int SMEAR_VARIANT = 8;
    private static final int FOOTPRINT_VARIANT = 9;
    private static final int TEX_SIZE = 32;

    /**
     * Null until ensureTextures first runs; it is then filled for all indexes in one pass and
     * never rebuilt.
     */
    private static ResourceLocation[] textures;

    public BloodSplatRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(BloodSplatEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();

        Vector3f normal = entity.m_6350_().m_253071_();
        // rotationTo gives the shortest rotation taking local +Z onto the entity's vector. The
        // quad lies in local XY facing +Z, so after this it faces that vector, and the next
        // rotation adds the entity's own angle about Axis.f_252403_.
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 0, 1, normal.x, normal.y, normal.z));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.getRotation()));

        float scale = entity.getScale();
        // Size grows from 75% at spawn fraction 0 to full at 1; e.g. scale 0.8 at spawn fraction
        // 0.4 gives 0.8 × 0.85 = 0.68.
        scale *= 0.75f + 0.25f * entity.getSpawnFrac();
        poseStack.m_85841_(scale, scale, scale);

        // Lift slightly off the surface to avoid z-fighting; local +Z is the normal here
        poseStack.m_252880_(0.0f, 0.0f, 0.015f);

        float fade = entity.getLifeFrac();
        // Fully opaque while the life fraction is at least 0.5, then linear down to zero; e.g. 0.2
        // gives 0.4, and a smear at that point draws at 0.1.
        float alpha = Math.min(1.0f, fade / 0.5f);
        // The smear flag is checked separately from the variant, so it dims whatever texture the
        // variant picks.
        if (entity.isSmear()) {
            alpha *= 0.25f;
        }

        // Dryness rises from 0 to 1 over the same second half of life that fades alpha, so the
        // colour darkens as it fades.
        float dry = 1.0f - Math.min(1.0f, entity.getLifeFrac() / 0.5f);
        float r = entity.getBloodR() / 255.0f;
        float g = entity.getBloodG() / 255.0f;
        float b = entity.getBloodB() / 255.0f;

        // A constant 0.72 darkening sits on top of the dryness loss of 22%, 38% and 48% per
        // channel; e.g. red 158 at life fraction 0.25 gives 0.62 × 0.72 × 0.89 ≈ 0.397, or 101 of
        // 255.
        r = r * 0.72f * (1.0f - dry * 0.22f);
        g = g * 0.72f * (1.0f - dry * 0.38f);
        b = b * 0.72f * (1.0f - dry * 0.48f);

        ensureTextures();

        // floorMod keeps negative values in range; e.g. -1 maps to 9, the footprint.
        int variant = Math.floorMod(entity.getVariant(), VARIANTS);
        ResourceLocation tex = textures[variant];
        if (tex == null) {
            // Picks a bundled decal with the index capped at 4, so variants 4 to 9 all share
            // blood_decal_4.png here.
            tex = new ResourceLocation("taczgore:textures/block/blood_decal_" + Math.min(variant, 4) + ".png");
        }

        float drawAlpha = alpha;
        if (variant == FOOTPRINT_VARIANT) {
            // Footprints keep at least 0.35 alpha however low the life fraction falls. This floor
            // is applied after the smear factor.
            drawAlpha = Math.max(0.35f, alpha);
        }

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(tex));
        quad(vc, mat, normal.x, normal.y, normal.z, r, g, b, drawAlpha, packedLight);

        poseStack.m_85849_();
    }

    /**
     * Emits one four-vertex square spanning -0.5..0.5 on X and Y at z = 0, with texture
     * coordinates 0..1 corner to corner. Colour and alpha are truncated to 0..255 integers with no
     * clamping, and the normal passed in is written unchanged on every vertex.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, float nx, float ny, float nz,
                              float r, float g, float b, float alpha, int packedLight) {
        int cr = (int) (r * 255.0f);
        int cg = (int) (g * 255.0f);
        int cb = (int) (b * 255.0f);
        int a = (int) (alpha * 255.0f);
        vc.m_252986_(mat, -0.5f, -0.5f, 0.0f).m_6122_(cr, cg, cb, a).m_7421_(0.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat,  0.5f, -0.5f, 0.0f).m_6122_(cr, cg, cb, a).m_7421_(1.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat,  0.5f,  0.5f, 0.0f).m_6122_(cr, cg, cb, a).m_7421_(1.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat, -0.5f,  0.5f, 0.0f).m_6122_(cr, cg, cb, a).m_7421_(0.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(BloodSplatEntity entity) {
        ensureTextures();
        int v = Math.floorMod(entity.getVariant(), VARIANTS);
        return textures[v] != null ? textures[v] : new ResourceLocation("taczgore:textures/block/blood_decal_0.png");
    }

    /**
     * The array is assigned before it is filled, and each index has its own try block. A variant
     * that fails falls back to blood_decal_ with its index capped at 4, while the others still
     * register under taczgore/blood_splat_ plus their index.
     */
    private static void ensureTextures() {
        if (textures != null) return;

        textures = new ResourceLocation[VARIANTS];
        for (int i = 0; i < VARIANTS; i++) {
            try {
                NativeImage img;
                if (i == SMEAR_VARIANT) {
                    img = generateSmearImage(i);
                } else if (i == FOOTPRINT_VARIANT) {
                    img = generateFootprintImage();
                } else {
                    img = generateSpatterImage(i);
                }
                DynamicTexture dyn = new DynamicTexture(img);
                textures[i] = Minecraft.m_91087_().m_91097_()
                        .m_118490_("taczgore/blood_splat_" + i, dyn);
            } catch (Exception e) {
                textures[i] = new ResourceLocation("taczgore:textures/block/blood_decal_" + Math.min(i, 4) + ".png");
            }
        }
    }

    /**
     * Uses no randomness, so every build gives the same stamp. It is made of a large blob centred
     * at (16, 10.5) with two smaller ones at (12.6, 8.2) and (19.4, 8.2), a narrow column of five
     * overlapping discs at y 14 to 18, and a separate blob at (16, 23.5).
     */
    private static NativeImage generateFootprintImage() {
        NativeImage img = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        for (int y = 0; y < TEX_SIZE; y++) {
            for (int x = 0; x < TEX_SIZE; x++) {
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        float cx = 16.0f;

        drawBlob(img, cx, 10.5f, 6.2f, 235);
        drawBlob(img, cx - 3.4f, 8.2f, 2.4f, 215);
        drawBlob(img, cx + 3.4f, 8.2f, 2.4f, 215);

        for (int y = 14; y <= 18; y++) {
            drawBlob(img, cx, y, 2.1f, 225);
        }

        drawBlob(img, cx, 23.5f, 4.4f, 235);

        // Fade a few horizontal rows to suggest tread lines
        for (int y : new int[]{6, 11, 16, 21, 26}) {
            // The start truncates to 9 and the loop runs to 23, so each listed row drops to a
            // quarter of its alpha across 15 pixels; e.g. 235 becomes 58. Only pixels that already
            // have coverage are rewritten.
            for (int x = (int) (cx - 7.0f); x <= cx + 7.0f; x++) {
                if (x < 0 || x >= TEX_SIZE || y < 0 || y >= TEX_SIZE) continue;
                int existing = img.m_84985_(x, y);
                int ea = FastColor.ABGR32.m_266503_(existing);
                if (ea <= 0) continue;
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_((int) (ea * 0.25f), 255, 255, 255));
            }
        }

        return img;
    }

    /**
     * The seed varies with the variant, and the product is computed in long, so each of variants 0
     * to 7 is stable across runs yet distinct from the others. Layers are built up in order: a
     * wide faint base blob, a few dense overlapping cores and a bright centre dot, then drops
     * based 4 px out, streaks, and specks based 11 px out.
     */
    private static NativeImage generateSpatterImage(int variant) {
        NativeImage img = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        for (int y = 0; y < TEX_SIZE; y++) {
            for (int x = 0; x < TEX_SIZE; x++) {
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        RandomSource rng = RandomSource.m_216335_(1592635653L + variant * 2654435769L);
        float cx = TEX_SIZE / 2.0f + (rng.m_188501_() - 0.5f) * 4.0f;
        float cy = TEX_SIZE / 2.0f + (rng.m_188501_() - 0.5f) * 4.0f;

        // Base alpha 18 here is far below the cores' 170, so this disc only adds a faint halo
        // around them.
        drawBlob(img, cx, cy, 9.5f + rng.m_188501_() * 2.0f, 18 + rng.m_188503_(12));

        int cores = 3 + rng.m_188503_(3);
        for (int i = 0; i < cores; i++) {
            float ox = (rng.m_188501_() - 0.5f) * 5.0f;
            float oy = (rng.m_188501_() - 0.5f) * 5.0f;
            drawBlob(img, cx + ox, cy + oy, 3.5f + rng.m_188501_() * 3.2f, 170 + rng.m_188503_(70));
        }

        drawBlob(img, cx, cy, 2.2f + rng.m_188501_() * 1.5f, 220 + rng.m_188503_(35));

        int drops = 9 + rng.m_188503_(7);
        for (int i = 0; i < drops; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            double dist = 4.0 + rng.m_188500_() * 9.5;
            float dx = cx + (float) (Math.cos(angle) * dist);
            float dy = cy + (float) (Math.sin(angle) * dist);
            drawBlob(img, dx, dy, 0.9f + rng.m_188501_() * 1.7f, 95 + rng.m_188503_(105));
        }

        int streaks = 1 + rng.m_188503_(2);
        for (int i = 0; i < streaks; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            float sx = cx + (float) (Math.cos(angle) * 3.0);
            float sy = cy + (float) (Math.sin(angle) * 3.0);
            // Streak blobs sit 1.4 px apart along one angle, starting 3 px out from the centre.
            // Radius tapers from w toward 0.7w and alpha from baseA toward 0.3 × baseA; e.g. with
            // 5 steps, step 4 has t = 0.8, radius 0.76w and alpha 0.44 × baseA.
            int steps = (int) ((5.0f + rng.m_188501_() * 6.0f) / 1.4f);
            float w = 1.0f + rng.m_188501_() * 0.8f;
            int baseA = 105 + rng.m_188503_(60);
            for (int s = 0; s < steps; s++) {
                float t = (float) s / Math.max(1, steps);
                float px = sx + (float) Math.cos(angle) * s * 1.4f;
                float py = sy + (float) Math.sin(angle) * s * 1.4f;
                drawBlob(img, px, py, w * (0.7f + 0.3f * (1.0f - t)), (int) (baseA * (1.0f - t * 0.7f)));
            }
        }

        int specks = 5 + rng.m_188503_(5);
        for (int i = 0; i < specks; i++) {
            double angle = rng.m_188501_() * Math.PI * 2.0;
            double dist = 11.0 + rng.m_188500_() * 5.5;
            float dx = cx + (float) (Math.cos(angle) * dist);
            float dy = cy + (float) (Math.sin(angle) * dist);
            drawBlob(img, dx, dy, 0.5f + rng.m_188501_() * 0.5f, 65 + rng.m_188503_(75));
        }

        return img;
    }

    /**
     * Only called for SMEAR_VARIANT, so in practice the seed is fixed. Three vertical passes are
     * layered along the jittered centre column, each spanning most of the image height: medium
     * blobs every 2 px with base alpha 65, a narrow dense core every 2 px with base alpha 185, and
     * wide faint blobs every 3 px with base alpha 20.
     */
    private static NativeImage generateSmearImage(int variant) {
        NativeImage img = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        for (int y = 0; y < TEX_SIZE; y++) {
            for (int x = 0; x < TEX_SIZE; x++) {
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        RandomSource rng = RandomSource.m_216335_(2050694444L + variant * 1367130551L);
        float cx = TEX_SIZE / 2.0f + (rng.m_188501_() - 0.5f) * 2.5f;

        for (int y = 1; y < TEX_SIZE - 1; y += 2) {
            drawBlob(img, cx + (rng.m_188501_() - 0.5f) * 2.8f, y,
                    4.2f + rng.m_188501_() * 1.4f, 65 + rng.m_188503_(55));
        }

        for (int y = 3; y < TEX_SIZE - 3; y += 2) {
            drawBlob(img, cx + (rng.m_188501_() - 0.5f) * 1.3f, y,
                    2.2f + rng.m_188501_() * 1.1f, 185 + rng.m_188503_(55));
        }

        for (int y = 2; y < TEX_SIZE - 2; y += 3) {
            drawBlob(img, cx + (rng.m_188501_() - 0.5f) * 4.2f, y,
                    6.0f + rng.m_188501_() * 1.8f, 20 + rng.m_188503_(16));
        }

        // Two thin drip trails beside the smear
        for (int i = 0; i < 2; i++) {
            // Each trail starts partway down and sits at least 5.2 px to the +X side of the centre
            // column. It steps down 1.6 px at a time until y reaches 30.
            float startY = 5 + rng.m_188503_(12);
            float dx = cx + 5.2f + rng.m_188501_() * 2.5f;
            for (float y = startY; y < TEX_SIZE - 2; y += 1.6f) {
                // t is normalised by 25 px, so along the trail the radius shrinks from 2.1 and
                // alpha falls by up to 90%; e.g. a trail starting at 10 gives, at y 22.8, t 0.512,
                // a radius of about 1.49 and alpha scaled by 0.54.
                float t = (y - startY) / (TEX_SIZE - 7.0f);
                drawBlob(img, dx + (rng.m_188501_() - 0.5f) * 0.7f, y,
                        0.9f + (1.0f - t) * 1.2f,
                        Math.max(0, (int) ((75 + rng.m_188503_(45)) * (1.0f - t * 0.9f))));
            }
        }

        return img;
    }

    /**
     * Works like the pool renderer's soft alpha-over disc, but with a steeper rim where the
     * falloff reaches 55% instead of 62%; e.g. alpha 200 at the rim gives 110 before blending.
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
                float falloff = 1.0f - (dist / radius) * 0.45f;
                int a = (int) (alpha * falloff);
                if (a <= 4) continue;
                int existing = img.m_84985_(x, y);
                int ea = FastColor.ABGR32.m_266503_(existing);
                int na = Math.min(255, ea + (int) (a * (255 - ea) / 255.0f));
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(na, 255, 255, 255));
            }
        }
    }
}
