package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Body-space blood decal.
 *
 * A 16x16 blood mask is generated once (cached) and uploaded as a DynamicTexture
 * backing a custom RenderType. Each impact is then a single quad oriented along the
 * impact direction and placed at the model-space hit point.
 */
public final class BloodDecal extends RenderStateShard {

    /**
     * Renders one decal at the model-space hit point derived from the local impact
     * coordinates.
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            LivingEntity entity, float lx, float ly, float lz,
            float severity, BloodTone tone, int seed, float partialTick) {
        // Builds the mask texture and render type on first use; renderType is read further down,
        // so this call must come first.
        ensure();
        // hx,hy,hz = impact point in model space.
        float[] m = WoundUV.modelSpaceHit(entity, lx, ly, lz, partialTick);
        float hx = m[0], hy = m[1], hz = m[2];

        // Direction from the entity's vertical center (half its height) to the hit.
        float bbHalf = entity.m_20206_() * 0.5f;
        // The direction comes from the local coordinates lx, ly, lz; hx, hy, hz only decide where
        // the quad is placed.
        float dx = lx, dy = ly - bbHalf, dz = lz;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A hit at the vertical centre, with length under 1e-4, has no direction, so it falls back
        // to -z instead of dividing by zero.
        if (len < 1.0e-4f) { dx = 0f; dy = 0f; dz = -1f; } else { dx /= len; dy /= len; dz /= len; }

        // Rotate by the interpolated body yaw (minus 180 degrees).
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        double wa = Math.toRadians(bodyYaw - 180f);
        float cosA = (float) Math.cos(wa), sinA = (float) Math.sin(wa);
        float wnx = dx * cosA + dz * sinA;
        float wnz = -dx * sinA + dz * cosA;
        // Mirror into model axes: x and y flipped, z kept.
        float wrx = -wnx;
        float wry = -dy;
        float wrz = wnz;
        len = (float) Math.sqrt(wrx * wrx + wry * wry + wrz * wrz);
        // The rotation and sign flips keep unit length, so this mostly corrects float drift; the
        // -z fallback matches the one above.
        if (len > 1.0e-5f) { wrx /= len; wry /= len; wrz /= len; }
        else { wrx = 0f; wry = 0f; wrz = -1f; }

        // Quad size grows with severity.
        float splatScale = 0.18f * (0.7f + severity * 0.6f);

        poseStack.m_85836_();
        poseStack.m_252880_(hx, hy, hz);
        // Turns the quad's +z normal onto the impact direction, so the flat splat lies across the
        // spot that was hit.
        poseStack.m_252781_(new Quaternionf().rotationTo(0f, 0f, 1f, wrx, wry, wrz));
        // Seeded spin in the surface plane so decals vary.
        poseStack.m_252781_(Axis.f_252403_.m_252961_((float)(hash(seed, 0, 33) * Math.PI * 2.0)));
        // Severity 0 gives a quad 0.126 wide, severity 1 gives 0.234.
        poseStack.m_85841_(splatScale, splatScale, splatScale);

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(renderType);
        // Both the spin and this alpha come from hash(seed, ...), so a given seed draws the same
        // decal every frame; hash in [0, 1] gives alpha 190..245.
        int alpha = 190 + (int) (hash(seed, 0, 44) * 55); // seeded, never fully opaque
        quad(vc, mat, tone.r(), tone.g(), tone.b(), alpha, packedLight);

        poseStack.m_85849_();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, int r, int g, int b, int a, int light) {
        vc.m_252986_(m, -0.5f, -0.5f, 0f).m_6122_(r, g, b, a).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, 0.5f, -0.5f, 0f).m_6122_(r, g, b, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, 0.5f, 0.5f, 0f).m_6122_(r, g, b, a).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, -0.5f, 0.5f, 0f).m_6122_(r, g, b, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f, 0f, 1f).m_5752_();
    }

    // ---------------------------------------------------------------- texture + RenderType

    private BloodDecal() {
        // Extending RenderStateShard lets ensure() use its protected shard constants; setup and
        // clear actions are empty.
        super("taczgore_decal_state", () -> {}, () -> {});
    }

    private static NativeImage mask;
    private static DynamicTexture dynamic;
    private static ResourceLocation location;
    private static RenderType renderType;

    private static void ensure() {
        // renderType is assigned last, so it alone marks the build as done; if an earlier step
        // throws, the next call starts over.
        if (renderType != null) return;
        mask = new NativeImage(16, 16, true);
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                int alpha = maskAlpha(px, py);
                // The pixel is white with the mask in alpha, so the vertex colour from the tone
                // supplies the hue.
                mask.m_84988_(px, py, (alpha << 24) | 0x00FFFFFF);
            }
        }
        dynamic = new DynamicTexture(mask);
        location = new ResourceLocation("taczgore", "dynamic/blood_decal");
        Minecraft.m_91087_().m_91097_().m_118495_(location, dynamic);

        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(location, false, false))
                .m_110685_(f_110139_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110663_(f_110113_)
                .m_110687_(f_110114_)
                .m_110669_(f_110118_)
                .m_110675_(f_110125_)
                .m_110691_(true);
        renderType = RenderType.m_173215_("taczgore_decal", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, false, false, state);
    }

    /**
     * 16x16 splatter mask (0..255) — dense core, mottled middle, ragged edge and
     * a few dribbles along the bottom.
     */
    private static int maskAlpha(int x, int y) {
        // Chebyshev distance from the centre, so the rings are square; pixel indices give only
        // 0.5, 1.5 ... 7.5.
        double dist = Math.max(Math.abs(x - 7.5), Math.abs(y - 7.5));
        double noise = hash(x, y, 7);

        // Outer ring: only dribbles along the lower edge.
        if (dist > 6.5) {
            // Only the border ring (dist 7.5) gets here; with x limited to 3..6 or 10..12, only y
            // = 15 can match, so dribbles sit on the bottom row.
            if (y > 9 && x > 2 && x < 7 && noise > 0.40) return 170;
            if (y > 9 && x > 9 && x < 13 && noise < 0.45) return 170;
            return 0;
        }

        if (dist > 5.0) {
            // At dist 5.5, edge is 0.667, giving alpha 133.
            double edge = (6.5 - dist) / 1.5; // 1 inner, 0 outer
            if (noise < 0.2) return 0;         // ragged edge
            return (int) (200 * edge);
        }

        // Only the central 2x2 pixels (dist 0.5) fall below 1.5.
        if (dist < 1.5) return 235;            // dense core (never fully opaque)

        // mid mass: mildly mottled so it reads as a wet spatter, not a flat dot
        if (noise < 0.14) return 70;
        return 225;
    }

    /** Stable [0,1] hash so re-generation is deterministic. */
    private static double hash(int x, int y, int seed) {
        // The long multiply keeps the constant above Integer.MAX_VALUE exact before the cast; int
        // overflow wraps and is part of the mixing.
        int h = seed * 374761393 + x * 668265263 + (int) (y * 2246822519L);
        h = (h ^ (h >> 13)) * 1274126177;
        h = h ^ (h >> 16);
        // Masking the sign bit keeps the result in [0, 1].
        return (h & 0x7fffffff) / (double) Integer.MAX_VALUE;
    }
}
