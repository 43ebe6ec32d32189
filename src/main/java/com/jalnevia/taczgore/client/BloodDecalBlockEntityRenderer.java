/*
 * Draws each blood decal block entity as one textured quad pressed against a block face, with its
 * placement, spin, size, tint and opacity read from the decal's stored values. The nine textures
 * are 32x32 alpha masks built in code on the first render, eight spatters and one vertical smear,
 * and then registered as dynamic textures. A slot whose generation throws keeps a bundled PNG
 * location. The mask pixels are white, so the visible colour comes from the vertex tint: the
 * decal's blood colour darkened by 0.72 and shifted toward brown as it dries.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.jalnevia.taczgore.block.BloodDecalBlock;
import com.jalnevia.taczgore.block.BloodDecalBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BloodDecalBlockEntityRenderer implements BlockEntityRenderer<BloodDecalBlockEntity> {

    /**
     * Variant ids from the block entity are wrapped into this range with floorMod, so an id of -1
     * selects 8, the smear.
     */
    private static final int VARIANTS = 9; // 0..7 spatter, 8 smear
    private static final int SMEAR_VARIANT = 8;
    /**
     * Bundled PNG locations, used for any slot whose generated texture could not be made.
     */
    private static final ResourceLocation[] FALLBACKS = new ResourceLocation[VARIANTS];

    static {
        for (int i = 0; i < VARIANTS; i++) {
            FALLBACKS[i] = new ResourceLocation("taczgore:textures/block/blood_decal_" + i + ".png");
        }
    }

    /**
     * Lazily filled, static cache shared by all renderer instances; it stays null until the first
     * render calls ensureTextures.
     */
    private static ResourceLocation[] textures;

    public BloodDecalBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(BloodDecalBlockEntity decal, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Any other block at this position draws nothing, which also keeps the FACING lookup below
        // valid.
        BlockState state = decal.m_58900_();
        if (!(state.m_60734_() instanceof BloodDecalBlock)) {
            return;
        }

        Direction facing = state.m_61143_(BloodDecalBlock.FACING);
        // The quad is later rotated so its local +Z lines up with this vector, and the same vector
        // is written as every vertex normal.
        Vector3f normal = facing.m_253071_();

        poseStack.m_85836_();
        // The offsets below start from the block centre and are in world axes, so they come
        // before the rotations and scale, which then pivot about the decal's own centre.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        // Offset toward the wall (slightly inside) to avoid z-fighting or appearing to float.
        Vector3f toWall = facing.m_122424_().m_253071_().mul(0.498f);
        // Pushes the quad 0.498 blocks from the centre toward the side opposite FACING, which puts
        // it just inside that face.
        poseStack.m_252880_(toWall.x, toWall.y, toWall.z);

        // Random in-face offset for natural scatter
        Vec3 tanA = BloodDecalBlock.tangentA(facing);
        // Both tangents lie in the face plane, so the stored U/V offsets slide the decal across
        // the face without lifting it off.
        Vec3 tanB = BloodDecalBlock.tangentB(facing);
        poseStack.m_85837_(
                tanA.f_82479_ * decal.getOffsetU() + tanB.f_82479_ * decal.getOffsetV(),
                tanA.f_82480_ * decal.getOffsetU() + tanB.f_82480_ * decal.getOffsetV(),
                tanA.f_82481_ * decal.getOffsetU() + tanB.f_82481_ * decal.getOffsetV()
        );

        // rotate stamp to face correct direction
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 0, 1, normal.x, normal.y, normal.z));
        // Spin about the quad's own normal by the decal's stored rotation, in degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(decal.getRotation()));

        // Scale: per-decal random scale, multiplied by spawn-in animation
        float scale = decal.getScale();
        float spawnFrac = decal.getSpawnFrac();
        // A spawnFrac of 0 gives 0.75 of the full scale and 1 gives 1.0, so the decal grows by a
        // third as it appears.
        scale *= (0.75f + 0.25f * spawnFrac); // slight "splat" expansion
        poseStack.m_85841_(scale, scale, scale);

        // Age drives drying: fresh -> full color, opaque; aged -> darker browns, translucent.
        float lifeFrac = decal.getLifeFrac();
        // Example: a lifeFrac of 0.25 gives an alpha of 0.5, and any lifeFrac of 0.5 or more stays
        // at 1.
        float alpha = Math.min(1.0f, lifeFrac / 0.5f); // full until half its life, then dries out
        float dry = 1.0f - alpha;                      // 0 fresh .. 1 fully dry
        float baseR = decal.getBloodR() / 255.0f;
        float baseG = decal.getBloodG() / 255.0f;
        float baseB = decal.getBloodB() / 255.0f;
        // Blue fades most and red least as dry rises, so colour drifts toward brown. At dry 0.5
        // the multipliers are 0.64 for red, 0.58 for green and 0.55 for blue.
        float r = baseR * 0.72f * (1.0f - dry * 0.22f);
        float g = baseG * 0.72f * (1.0f - dry * 0.38f);
        float b = baseB * 0.72f * (1.0f - dry * 0.48f);

        ensureTextures();
        // floorMod keeps negative or oversized ids inside the nine slots.
        int variant = Math.floorMod(decal.getVariant(), VARIANTS);
        // Uses the bundled PNG if the slot is empty; the min guards the index.
        ResourceLocation tex = textures[variant] != null ? textures[variant]
                : FALLBACKS[Math.min(variant, FALLBACKS.length - 1)];
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(tex));

        quad(vc, mat, normal.x, normal.y, normal.z, r, g, b, alpha, packedLight);

        poseStack.m_85849_();
    }

    /**
     * Emits a unit square from -0.5 to 0.5 in the local XY plane at z=0, with UVs from (0,0) to
     * (1,1) at the corners, so scale alone sets its size in blocks.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, float nx, float ny, float nz,
                             float r, float g, float b, float alpha, int packedLight) {
        // Converts the 0..1 floats to 0..255 channels by truncation, so for example 0.5 becomes
        // 127.
        int cr = (int) (r * 255), cg = (int) (g * 255), cb = (int) (b * 255), a = (int) (alpha * 255);
        vc.m_252986_(mat, -0.5f, -0.5f, 0f).m_6122_(cr, cg, cb, a).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat, 0.5f, -0.5f, 0f).m_6122_(cr, cg, cb, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat, 0.5f, 0.5f, 0f).m_6122_(cr, cg, cb, a).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
        vc.m_252986_(mat, -0.5f, 0.5f, 0f).m_6122_(cr, cg, cb, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
    }

    /**
     * Runs once, on the first render, and fills all nine slots, so later frames only read the
     * array.
     */
    private static void ensureTextures() {
        if (textures != null) return;
        textures = new ResourceLocation[VARIANTS];
        for (int i = 0; i < VARIANTS; i++) {
            try {
                NativeImage img;
                // Slot 8 gets the smear shape and slots 0 to 7 get spatters.
                if (i == SMEAR_VARIANT) {
                    img = generateSmearImage(i);
                } else {
                    img = generateSpatterImage(i);
                }
                DynamicTexture dynamic = new DynamicTexture(img);
                textures[i] = Minecraft.m_91087_().m_91097_().m_118490_("taczgore/blood_decal_" + i, dynamic);
            } catch (Exception e) {
                // A failure affects only this slot; the other variants still get their generated
                // images.
                textures[i] = FALLBACKS[i];
            }
        }
    }

    // ===== CLASSIC SPATTER (variants 0..7) =====
    private static NativeImage generateSpatterImage(int variant) {
        // drawBlob clamps to 31, which assumes this 32-pixel size.
        final int size = 32;
        NativeImage img = new NativeImage(size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Starts every pixel as fully transparent white; only the alpha channel is built
                // up afterwards.
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        // A fixed seed for each variant makes the image identical every time it is generated.
        RandomSource rng = RandomSource.m_216335_(1592635653L + variant * 0x9E3779B9L);
        // Shifts the centre by up to 2 pixels on each axis, so the spatters are not all centred
        // alike.
        float cx = size / 2.0f + ((rng.m_188501_() - 0.5f) * 4.0f);
        float cy = size / 2.0f + ((rng.m_188501_() - 0.5f) * 4.0f);

        // faint wide outer stain
        drawBlob(img, cx, cy, 9.5f + rng.m_188501_() * 2.0f, 18 + rng.m_188503_(12));

        // Three to five overlapping blobs within about 2.5 pixels of the centre form the main
        // mass.
        int cores = 3 + rng.m_188503_(3);
        for (int i = 0; i < cores; i++) {
            float ox = (rng.m_188501_() - 0.5f) * 5.0f;
            float oy = (rng.m_188501_() - 0.5f) * 5.0f;
            float r = 3.5f + rng.m_188501_() * 3.2f;
            int a = 170 + rng.m_188503_(70);
            drawBlob(img, cx + ox, cy + oy, r, a);
        }

        // dense small heart at the center
        drawBlob(img, cx, cy, 2.2f + rng.m_188501_() * 1.5f, 220 + rng.m_188503_(35));

        // Satellite droplets around the main mass.
        int drops = 9 + rng.m_188503_(7);
        // Droplets land 4 to 13.5 pixels from the centre.
        for (int i = 0; i < drops; i++) {
            double ang = rng.m_188501_() * Math.PI * 2.0;
            double dist = 4.0 + rng.m_188500_() * 9.5;
            float dx = cx + (float) (Math.cos(ang) * dist);
            float dy = cy + (float) (Math.sin(ang) * dist);
            float r = 0.9f + rng.m_188501_() * 1.7f;
            int a = 95 + rng.m_188503_(105);
            drawBlob(img, dx, dy, r, a);
        }

        // One or two tapered streaks start 3 pixels out and run outward in a random direction.
        int streaks = 1 + rng.m_188503_(2);
        for (int s = 0; s < streaks; s++) {
            double ang = rng.m_188501_() * Math.PI * 2.0;
            float sx = cx + (float) (Math.cos(ang) * 3.0);
            float sy = cy + (float) (Math.sin(ang) * 3.0);
            float len = 5.0f + rng.m_188501_() * 6.0f;
            float w = 1.0f + rng.m_188501_() * 0.8f;
            int baseA = 105 + rng.m_188503_(60);
            // Blobs are placed 1.4 pixels apart along each streak. A length of 7 gives 5 steps,
            // and at least one blob is always drawn.
            int steps = Math.max(1, (int) (len / 1.4f));
            for (int i = 0; i < steps; i++) {
                float t = (float) i / steps;
                float px = sx + (float) Math.cos(ang) * i * 1.4f;
                float py = sy + (float) Math.sin(ang) * i * 1.4f;
                float rad = w * (0.7f + 0.3f * (1.0f - t));
                // Opacity falls from baseA at the start to about 30% of it at the tip, while the
                // radius narrows from w toward 0.7w.
                int a = (int) (baseA * (1.0f - t * 0.7f));
                drawBlob(img, px, py, rad, a);
            }
        }

        // Five to nine faint specks land 11 to 16.5 pixels out; drawBlob clips the parts that fall
        // outside the image.
        int specks = 5 + rng.m_188503_(5);
        for (int i = 0; i < specks; i++) {
            double ang = rng.m_188501_() * Math.PI * 2.0;
            double dist = 11.0 + rng.m_188500_() * 5.5;
            float dx = cx + (float) (Math.cos(ang) * dist);
            float dy = cy + (float) (Math.sin(ang) * dist);
            float r = 0.5f + rng.m_188501_() * 0.5f;
            int a = 65 + rng.m_188503_(75);
            drawBlob(img, dx, dy, r, a);
        }

        return img;
    }

    // ===== VERTICAL SMEAR (variant 8 only) =====
    /**
     * A continuous vertical smear/drag — how blood looks as it slides down a
     * wall, with slight organic wobble and two thin drip trails to one side.
     */
    private static NativeImage generateSmearImage(int variant) {
        final int size = 32;
        NativeImage img = new NativeImage(size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(0, 255, 255, 255));
            }
        }

        // A fixed seed keeps the smear the same on every generation.
        RandomSource rng = RandomSource.m_216335_(2050694444L + variant * 1367130551L);
        float cx = size / 2.0f + ((rng.m_188501_() - 0.5f) * 2.5f); // slight horizontal drift

        // 1) Drag column: medium-opacity wobbling passes.
        for (int y = 1; y < size - 1; y += 2) {
            float wobble = (rng.m_188501_() - 0.5f) * 2.8f;
            float r = 4.2f + rng.m_188501_() * 1.4f;
            int a = 65 + rng.m_188503_(55);
            drawBlob(img, cx + wobble, y, r, a);
        }

        // 2) Narrow dense running core.
        for (int y = 3; y < size - 3; y += 2) {
            float wobble = (rng.m_188501_() - 0.5f) * 1.3f;
            float r = 2.2f + rng.m_188501_() * 1.1f;
            int a = 185 + rng.m_188503_(55);
            drawBlob(img, cx + wobble, y, r, a);
        }

        // 3) Wide, very faint halo around the column.
        for (int y = 2; y < size - 2; y += 3) {
            float wobble = (rng.m_188501_() - 0.5f) * 4.2f;
            float r = 6.0f + rng.m_188501_() * 1.8f;
            int a = 20 + rng.m_188503_(16);
            drawBlob(img, cx + wobble, y, r, a);
        }

        // 4) Two thin drip trails to the side, thinning and fading downwards.
        for (int s = 0; s < 2; s++) {
            // Each trail starts between rows 5 and 16 and sits 5.2 to 7.7 pixels to the right of
            // the column.
            float startY = 5 + rng.m_188503_(12);
            float dx = cx + 5.2f + rng.m_188501_() * 2.5f;
            for (float y = startY; y < size - 2; y += 1.6f) {
                // Since y stays below 30 and startY is at least 5, t never exceeds 1. The radius
                // therefore stays at 0.9 or more, and opacity keeps at least 10% of its base.
                float t = (y - startY) / 25.0f;
                float r = 0.9f + (1.0f - t) * 1.2f;
                int a = (int) ((75 + rng.m_188503_(45)) * (1.0f - t * 0.9f));
                drawBlob(img, dx + (rng.m_188501_() - 0.5f) * 0.7f, y, r, Math.max(0, a));
            }
        }

        return img;
    }

    // ===== HELPER =====
    private static void drawBlob(NativeImage img, float bX, float bY, float radius, int alpha) {
        // Nothing is drawn for zero or negative alpha or radius.
        if (alpha <= 0 || radius <= 0) return;
        // The loop box is clipped to the image, so blobs near or past the border are drawn only in
        // part.
        int minX = Math.max(0, (int) Math.floor(bX - radius));
        int maxX = Math.min(31, (int) Math.ceil(bX + radius));
        int minY = Math.max(0, (int) Math.floor(bY - radius));
        int maxY = Math.min(31, (int) Math.ceil(bY + radius));
        float rSq = radius * radius;
        for (int y = minY; y <= maxY; ++y) {
            // Distances are measured to pixel centres, hence the 0.5 offset.
            float dy = (y + 0.5f) - bY;
            for (int x = minX; x <= maxX; ++x) {
                float dx = (x + 0.5f) - bX;
                float dSq = dx * dx + dy * dy;
                if (dSq > rSq) continue;
                float dist = (float) Math.sqrt(dSq);
                // Strength falls linearly from 1 at the centre to 0.55 at the rim, so blob edges
                // stay fairly solid.
                float falloff = 1.0f - (dist / radius) * 0.45f;
                int a = (int) (alpha * falloff);
                // Very weak contributions are dropped.
                if (a <= 4) continue;
                int existing = img.m_84985_(x, y);
                int ea = FastColor.ABGR32.m_266503_(existing);
                // Adds coverage as in over-compositing. With an existing alpha of 100 and a new
                // one of 200, this gives 100 + 121 = 221. Each blob only adds, never removes, and
                // the result stays at or below 255.
                int na = Math.min(255, ea + (int) (a * (255 - ea) / 255.0f));
                img.m_84988_(x, y, FastColor.ABGR32.m_266248_(na, 255, 255, 255));
            }
        }
    }
}
