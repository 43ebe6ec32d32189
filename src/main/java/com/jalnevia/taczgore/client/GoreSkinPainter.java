/*
 * Builds wounded skin textures per entity on the client. damaged copies the entity's base skin
 * image, paints each bullet wound onto the copy as a stain ring, a blocky hole, highlights,
 * strands and drips, and wraps the result in a DynamicTexture. A hash of the wound list and blood
 * tone decides when a repaint is needed. Several maps keyed by entity id share the texture, its
 * location, hash, base and model, while PIXELS pins each wound to the pixel it first landed on.
 * invalidate empties everything, and sweep trims entries once more than 48 textures exist.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.BulletWound;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GoreSkinPainter {

    private static final Logger LOGGER = LoggerFactory.getLogger(GoreSkinPainter.class);

    /**
     * Decoded base skin images keyed by texture location. paint only ever draws on copies of
     * these, so one image serves every entity that uses that skin.
     */
    private static final Map<ResourceLocation, NativeImage> BASES = new HashMap<>();

    /**
     * The maps below are keyed by entity id. damaged writes DYNAMICS, LOCATIONS and HASHES
     * together after a successful paint, and sweep and invalidate remove from all of them.
     */
    private static final Map<Integer, DynamicTexture> DYNAMICS = new HashMap<>();
    private static final Map<Integer, ResourceLocation> LOCATIONS = new HashMap<>();
    /**
     * Holds the hashOf value the current texture was painted from. A matching hash with a stored
     * location lets damaged return without repainting.
     */
    private static final Map<Integer, Integer> HASHES = new HashMap<>();
    private static final Map<Integer, ResourceLocation> BASE_LOCS = new HashMap<>();
    private static final Map<Integer, EntityModel<?>> MODELS = new HashMap<>();

    // Per-entity cache of the texture pixel each wound was placed at
    private static final Map<Integer, Map<WoundKey, int[]>> PIXELS = new HashMap<>();

    private GoreSkinPainter() {
    }

    /**
     * Returns the location to draw for the entity. That is the cached torn texture when the hash
     * is unchanged, a freshly painted one otherwise, or base itself when there is no readable base
     * image or painting throws; callers detect the last case by comparing with base. HASHES is
     * only updated after success, so a failed paint is tried again on the next call.
     */
    public static ResourceLocation damaged(ResourceLocation base, List<BulletWound> wounds,
                                           int entityId, long gameTime,
                                           BloodTone tone, EntityModel<?> model, LivingEntity entity,
                                           float partialTick) {
        int hash = hashOf(wounds, gameTime, tone);
        Integer have = HASHES.get(entityId);
        ResourceLocation cached = LOCATIONS.get(entityId);
        if (have != null && have == hash && cached != null) {
            return cached;
        }
        BASE_LOCS.put(entityId, base);
        MODELS.put(entityId, model);
        try {
            NativeImage painted = paint(base, wounds, gameTime, tone, model, entity, partialTick);
            if (painted == null) return base;
            DynamicTexture texture = new DynamicTexture(painted);
            // There is one location per entity id, so each repaint reuses the name. The previous
            // DynamicTexture is closed only after the new one has taken its place in DYNAMICS.
            ResourceLocation location = new ResourceLocation("taczgore", "dynamic/torn_" + entityId);
            Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
            DynamicTexture previous = DYNAMICS.put(entityId, texture);
            if (previous != null) previous.close();
            LOCATIONS.put(entityId, location);
            HASHES.put(entityId, hash);
            // Sweeping runs after the new entry is stored and excludes this id, so the texture
            // just returned is never closed by it.
            sweep(entityId);
            return location;
        } catch (Throwable t) {
            LOGGER.error("Failed to paint torn skin for entity {} ({}): {}",
                    entityId, base, t.toString());
            return base;
        }
    }

    /**
     * Closes every dynamic texture and base image and empties all caches, including PIXELS, so
     * wound positions are located afresh on the next paint. A close that throws is swallowed, so
     * the remaining textures still get closed.
     */
    public static void invalidate() {
        for (DynamicTexture texture : DYNAMICS.values()) {
            try {
                texture.close();
            } catch (Throwable ignored) {
            }
        }
        DYNAMICS.clear();
        BASES.values().forEach(NativeImage::close);
        LOCATIONS.clear();
        HASHES.clear();
        PIXELS.clear();
        MODELS.clear();
        BASE_LOCS.clear();
        BASES.clear();
    }

    /**
     * Picks the skin variant first so the torn texture is painted over that variant. Falls back to
     * the variant when tornFor has nothing to draw.
     */
    public static ResourceLocation resolve(LivingEntity entity, ResourceLocation baseTexture, EntityModel<?> model) {
        ResourceLocation variantBase = RandomSkin.pick(entity, baseTexture);
        ResourceLocation torn = tornFor(entity, variantBase, model);
        return torn != null ? torn : variantBase;
    }

    /**
     * Returns null when the entity has no wounds at the current game time, which lets resolve keep
     * the plain skin. The cache check mirrors the one in damaged, and a repaint from here uses
     * partialTick 0.
     */
    public static ResourceLocation tornFor(LivingEntity entity, ResourceLocation baseTexture, EntityModel<?> model) {
        long now = entity.m_9236_().m_46467_();
        List<BulletWound> wounds = WoundGallery.forEntity(entity.m_19879_(), now);
        if (wounds.isEmpty()) return null;

        int id = entity.m_19879_();
        BloodTone tone = BloodTone.of(entity);
        int hash = hashOf(wounds, now, tone);
        Integer have = HASHES.get(id);
        ResourceLocation cached = LOCATIONS.get(id);
        if (have != null && have == hash && cached != null) return cached;

        return damaged(baseTexture, wounds, id, now, tone, model, entity, 0.0F);
    }

    // Drops textures of entities that no longer have wounds and are gone from the level
    private static void sweep(int keepId) {
        // Sweeping only starts past 48 textures; below that nothing is removed, even for entities
        // that have left.
        if (DYNAMICS.size() <= 48) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Iterator<Map.Entry<Integer, ResourceLocation>> it = LOCATIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ResourceLocation> entry = it.next();
            int id = entry.getKey();
            if (id == keepId) continue;
            // An entry is kept while the wound gallery still lists wounds for the id (asked with
            // time 0) or the level lookup still finds the entity. Only entries failing both checks
            // are closed and removed from every map.
            if (!WoundGallery.forEntity(id, 0L).isEmpty()) continue;
            if (level != null && level.m_6815_(id) != null) continue;
            DynamicTexture texture = DYNAMICS.remove(id);
            if (texture != null) texture.close();
            HASHES.remove(id);
            PIXELS.remove(id);
            BASE_LOCS.remove(id);
            MODELS.remove(id);
            // Removing through the iterator keeps the loop over LOCATIONS valid while the map
            // shrinks.
            it.remove();
        }
    }

    private static NativeImage paint(ResourceLocation base, List<BulletWound> wounds,
                                     long gameTime, BloodTone tone, EntityModel<?> model,
                                     LivingEntity entity, float partialTick) {
        // A null from load leaves no entry in BASES, because computeIfAbsent stores nothing for
        // null, so an unreadable base is tried again on a later paint.
        NativeImage source = BASES.computeIfAbsent(base, GoreSkinPainter::load);
        // Once the base cache holds more than 48 images, all but the one this paint uses are
        // closed and dropped.
        if (BASES.size() > 48) {
            BASES.values().forEach(image -> { if (image != source) image.close(); });
            BASES.clear();
            BASES.put(base, source);
        }
        // With no readable base there is nothing to paint, and the base is drawn as it is.
        if (source == null) return null;

        // Painting goes onto this copy, so the shared base image stays unchanged for other
        // entities and later repaints.
        NativeImage copy = new NativeImage(source.m_84982_(), source.m_85084_(), true);
        copy.m_85054_(source);
        int index = 0;
        for (BulletWound wound : wounds) {
            try {
                // index counts wounds in list order and feeds the noise seeds and the drip counts,
                // so reordering the list changes the look. A wound that throws is logged and
                // skipped, and the other wounds still appear.
                paintWound(copy, wound, index++, gameTime, tone, model, entity, partialTick);
            } catch (Throwable t) {
                LOGGER.error("Failed to paint wound on entity {}: {}", entity.m_19879_(), t.toString());
            }
        }
        return copy;
    }

    /**
     * Appends .png when the path lacks it, then reads and decodes the resource. A missing resource
     * or a read failure yields null, which paint treats as nothing to draw.
     */
    private static NativeImage load(ResourceLocation base) {
        String path = base.m_135815_();
        if (!path.endsWith(".png")) path = path + ".png";
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_()
                .m_213713_(new ResourceLocation(base.m_135827_(), path));
        if (resource.isEmpty()) return null;
        try (InputStream in = resource.get().m_215507_()) {
            return NativeImage.m_85058_(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Folds the tone hash with each wound's region, severity, local position and time in list
     * order, multiplying by 31 per field. Adding, removing or moving a wound, or changing the
     * tone, therefore normally changes the result. Floats enter by their bit patterns, so 0.0 and
     * -0.0 count as different.
     */
    private static int hashOf(List<BulletWound> wounds, long gameTime, BloodTone tone) {
        int hash = tone.hashCode();
        for (BulletWound wound : wounds) {
            hash = hash * 31 + wound.region().ordinal();
            hash = hash * 31 + Float.floatToIntBits(wound.severity());
            hash = hash * 31 + Float.floatToIntBits(wound.lx());
            hash = hash * 31 + Float.floatToIntBits(wound.ly());
            hash = hash * 31 + Float.floatToIntBits(wound.lz());
            hash = hash * 31 + (int) (wound.gameTime() ^ (wound.gameTime() >>> 32));
        }
        return hash;
    }

    /**
     * Uses the same mixing as hashOf but only one wound's time, position and region. A wound
     * therefore keeps the same seed, and so the same noise pattern, across repaints.
     * MutilationLayer passes the same seed to the blood decals.
     */
    public static int woundSeed(BulletWound wound) {
        int seed = (int) (wound.gameTime() ^ (wound.gameTime() >>> 32));
        seed = seed * 31 + Float.floatToIntBits(wound.lx());
        seed = seed * 31 + Float.floatToIntBits(wound.ly());
        seed = seed * 31 + Float.floatToIntBits(wound.lz());
        seed = seed * 31 + wound.region().ordinal();
        return seed;
    }

    private static void paintWound(NativeImage image, BulletWound wound, int index, long gameTime,
                                   BloodTone tone, EntityModel<?> model, LivingEntity entity,
                                   float partialTick) {
        int w = image.m_84982_();
        int h = image.m_85084_();

        // The position is cached per wound by its time and the bit patterns of its local
        // coordinates. Later repaints therefore put the wound at the same pixel even after the
        // model has moved.
        WoundKey key = new WoundKey(entity.m_19879_(), wound.gameTime(),
                Float.floatToIntBits(wound.lx()), Float.floatToIntBits(wound.ly()),
                Float.floatToIntBits(wound.lz()));
        Map<WoundKey, int[]> entityPixels = PIXELS.computeIfAbsent(entity.m_19879_(), k -> new HashMap<>());
        int[] pos = entityPixels.get(key);
        float centerX;
        float centerY;
        if (pos != null) {
            centerX = pos[0];
            centerY = pos[1];
        } else {
            // uv[1] and uv[2] are scaled by width and height. A null result, or one outside 0..1,
            // falls back to the middle column at 35% of the height: on a 64x64 skin that is (32,
            // 22.4), stored as (32, 22).
            float[] uv = WoundUV.locate(model, entity, wound.lx(), wound.ly(), wound.lz(),
                    partialTick, wound.shotYaw());
            if (uv != null && uv[1] >= 0 && uv[1] <= 1 && uv[2] >= 0 && uv[2] <= 1) {
                centerX = uv[1] * w;
                centerY = uv[2] * h;
            } else {
                centerX = w * 0.5F;
                centerY = h * 0.35F;
            }
            entityPixels.put(key, new int[]{(int) centerX, (int) centerY});
        }

        int seed = woundSeed(wound);
        boolean brain = wound.region() == BodyRegion.HEAD;
        // Severity is clamped to 0.15..1 before sizing, so dmg ranges from 3.75 to 25. Severity
        // 0.5 gives dmg 12.5 and holePx 1; severity 0.9 gives 22.5 and holePx 2.
        float severity = Mth.m_14036_(wound.severity(), 0.15F, 1.0F);

        float dmg = severity * 25.0F;
        int holePx;
        if (dmg >= 28.0F) holePx = Math.min(2 + (int)((dmg - 28.0F) / 6.0F), 7);
        else if (dmg < 20.0F) holePx = 1;
        else holePx = 2;

        // cell is the block size of the hole's ragged edge and scales with width: 64 px wide gives
        // 2, 128 gives 4. holeCells is the hole radius in cells, at least 1. The stain reaches one
        // cell past the hole, so holePx 2 with cell 2 gives stain 4.
        int cell = Math.max(2, w / 32);
        int holeCells = Math.max(1, holePx / cell);
        int stain = holePx + cell;

        // Skeleton types take a separate grey routine and skip the highlights, strands and drips
        // below.
        if (isSkeletonEntity(entity)) {
            paintSkeletonWound(image, centerX, centerY, holePx, holeCells, cell, stain, seed, index);
            return;
        }

        // Stain ring: pixels whose square distance pd lies between the hole edge and stain get the
        // darkened tone, thinned by noise. t falls toward 0 at the rim, so coverage and alpha fade
        // outward. stain - holePx equals cell, which is at least 2, so the division never hits
        // zero. With cell 2, pd = holePx + 1 gives t 0.5, keep threshold 0.475 and alpha 127.
        for (int dx = -stain; dx <= stain; dx++) {
            for (int dy = -stain; dy <= stain; dy++) {
                int x = (int) centerX + dx;
                int y = (int) centerY + dy;
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                int pd = Math.max(Math.abs(dx), Math.abs(dy));
                if (pd <= holePx || pd > stain) continue;
                double t = 1.0 - (double)(pd - holePx) / (stain - holePx);
                double noise = hashNoise(x, y, 200 + index + seed);
                if (noise > 0.25 + 0.45 * t) continue;
                int alpha = (int)(215.0 * t) + 20;
                blendPixel(image, x, y, tone.dr() * 3 / 4, tone.dg() * 3 / 4, tone.db() * 3 / 4, alpha);
            }
        }

        // Hole: offsets are grouped into cells with floorDiv, so cell 0 spans offsets 0..cell-1
        // and the solid dark centre sits toward positive x and y; for cell 2, dx -1 falls in cell
        // -1. The outermost cell ring, d == holeCells, is a ragged rim drawn only where noise is
        // at most 0.42. It uses fixed colours for head wounds and for severity above 0.55, and the
        // tone colour otherwise.
        for (int dx = -holePx; dx <= holePx; dx++) {
            for (int dy = -holePx; dy <= holePx; dy++) {
                int x = (int) centerX + dx;
                int y = (int) centerY + dy;
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                int cellX = Math.floorDiv(dx, cell);
                int cellY = Math.floorDiv(dy, cell);
                double noise = hashNoise(x, y, 100 + index + seed);
                int d = Math.max(Math.abs(cellX), Math.abs(cellY));
                if (d > holeCells) continue;
                if (d == holeCells) {
                    if (noise > 0.42) continue;
                    if (brain && noise > 0.24) {
                        setPixel(image, x, y, 226, 180, 192, 255);
                    } else if (severity > 0.55F && noise > 0.2) {
                        setPixel(image, x, y, 228, 218, 196, 255);
                    } else {
                        setPixel(image, x, y, tone.r(), tone.g(), tone.b(), 255);
                    }
                    continue;
                }

                if (cellX == 0 && cellY == 0) {
                    setPixel(image, x, y, tone.dr() / 2, tone.dg() / 2, tone.db() / 2, 255);
                    continue;
                }
                // Inner cells outside the centre pick a colour by noise band: head wounds first,
                // then severity above 0.55, then the light or dark tone.
                if (brain && noise > 0.5 && noise < 0.82) {
                    setPixel(image, x, y, 213, 164, 178, 255);
                } else if (brain && noise >= 0.82) {
                    setPixel(image, x, y, 150, 88, 104, 255);
                } else if (severity > 0.55F && noise > 0.62) {
                    setPixel(image, x, y, 228, 218, 196, 255);
                } else if (noise > 0.35) {
                    setPixel(image, x, y, tone.r(), tone.g(), tone.b(), 255);
                } else {
                    setPixel(image, x, y, tone.dr(), tone.dg(), tone.db(), 255);
                }
            }
        }

        // Two brightened pixels are placed within 40% of holePx of the centre using seeded noise.
        // The one-pixel margin check drops any that would land on the image border.
        for (int k = 0; k < 2; k++) {
            double nx = hashNoise(40 + k, index + seed, 11);
            double ny = hashNoise(41 + k, index + seed, 12);
            int hx = (int) (centerX + (nx * 2 - 1) * holePx * 0.4);
            int hy = (int) (centerY + (ny * 2 - 1) * holePx * 0.4);
            if (hx < 1 || hy < 1 || hx >= w - 1 || hy >= h - 1) continue;
            setPixel(image, hx, hy,
                    Math.min(255, tone.r() + 70), Math.min(255, tone.g() + 40), Math.min(255, tone.b() + 40), 255);
        }

        // Strands are single dark pixels at 0.8 to 1.4 times holePx from the centre, squashed
        // vertically by 0.7. The margin check keeps the diagonal blend at sx + 1, sy + 1 inside
        // the image.
        int strands = holePx <= 2 ? 1 : 3 + (index % 2);
        for (int k = 0; k < strands; k++) {
            double angle = hashNoise(60 + k, index + seed, 17) * Math.PI * 2.0;
            double dist = holePx * (0.8 + hashNoise(61 + k, index + seed, 18) * 0.6);
            int sx = (int) (centerX + Math.cos(angle) * dist);
            int sy = (int) (centerY + Math.sin(angle) * dist * 0.7);
            if (sx < 1 || sy < 1 || sx >= w - 1 || sy >= h - 1) continue;
            setPixel(image, sx, sy, tone.dr(), tone.dg(), tone.db(), 255);
            if (hashNoise(sx, sy, 900 + index + seed) > 0.5) {
                blendPixel(image, sx + 1, sy + 1, tone.dr(), tone.dg(), tone.db(), 200);
            }
        }

        paintDrips(image, wound, index, gameTime, tone, holePx, centerX, centerY, seed);
    }

    /**
     * Drips start one row below centre plus half holePx and run about 0.9 holePx, at least 2 rows.
     * Main trickles spread within 45% of holePx either side of the centre. When holePx is above 2,
     * side trickles start a little higher: one to the right, and on odd indexes also one to the
     * left, stepping outward as they fall.
     */
    private static void paintDrips(NativeImage image, BulletWound wound, int index, long gameTime,
                                   BloodTone tone, int holePx, float centerX, float centerY, int seed) {
        float dripMax = Math.max(2.0F, holePx * 0.9F);
        int holeBottom = (int)(centerY + holePx * 0.5F);
        int startY = holeBottom + 1;

        int count = holePx <= 2 ? (1 + (index % 2)) : (4 + (index % 2));
        for (int s = 0; s < count; s++) {
            double jitter = hashNoise(s, 991 + index + seed, 13 + s);
            int baseX = (int)(centerX + (jitter * 2 - 1) * holePx * 0.45);
            // Skips trickles whose start lies in the side margins; drawTrickle still checks every
            // pixel it draws.
            if (baseX < 1 || baseX >= image.m_84982_() - 2) continue;
            drawTrickle(image, baseX, startY, dripMax, index, s, tone, 0, seed);
        }

        int sideCount = holePx <= 2 ? 0 : (1 + (index % 2));
        for (int s = 0; s < sideCount; s++) {
            int side = s == 0 ? 1 : -1;
            int baseX = (int)(centerX + side * holePx * 0.6F);
            // Side trickles get seeds 50 and 51, so their noise differs from the main trickles,
            // which use seeds 0 upward.
            drawTrickle(image, baseX, startY - (int)(holePx * 0.35F), dripMax * 0.8F, index, 50 + s, tone, side, seed);
        }
    }

    /**
     * Walks down from startY for len rows and stops once a row leaves the image. Rows with noise
     * below 0.1 are skipped, leaving gaps, and noise above 0.55 shifts that row's pixel one to the
     * right. A side trickle also shifts by side on every other block of three rows, such as rows
     * 3-5 and 9-11 below the start. A lighter blend beside each pixel fades with distance.
     */
    private static void drawTrickle(NativeImage image, int baseX, int startY, float len,
                                    int index, int seed, BloodTone tone, int side, int woundSeed) {
        int end = startY + (int) len;
        int tipX = baseX;
        for (int y = startY; y <= end; y++) {
            if (y < 0 || y >= image.m_85084_()) break;
            double wn = hashNoise(baseX, y, 700 + seed + woundSeed);
            if (wn < 0.1) continue;
            int x = baseX;
            if (wn > 0.55) x += 1;
            if (side != 0 && ((y - startY) / 3) % 2 == 1) x += side;
            if (x < 1 || x >= image.m_84982_() - 1) continue;
            // With len 2, the rows give fade 1, 0.5 and 0, so the side blend has alpha 180, then
            // 105, then none once fade is at most 0.3.
            double fade = 1.0 - (y - startY) / Math.max(1.0F, len);
            setPixel(image, x, y, tone.dr(), tone.dg(), tone.db(), 255);
            if (fade > 0.3) {
                blendPixel(image, x + 1, y, tone.r(), tone.g(), tone.b(), (int)(150 * fade) + 30);
            }
            tipX = x;
        }
        int ty = end + 1;
        // tipX > 1 keeps tipX - 1 inside the image, and ty below the last row keeps ty + 1 in it.
        // The drop sits one row below the trickle's end, at its last drawn x.
        if (ty >= 0 && ty < image.m_85084_() - 1 && tipX > 1 && tipX < image.m_84982_() - 1) {
            setPixel(image, tipX, ty, tone.r(), tone.g(), tone.b(), 255);
            blendPixel(image, tipX - 1, ty, tone.r(), tone.g(), tone.b(), 200);
            blendPixel(image, tipX, ty + 1, tone.r(), tone.g(), tone.b(), 180);
        }
    }

    /**
     * True for four fixed entity types; these get the grey wound instead of blood.
     */
    private static boolean isSkeletonEntity(LivingEntity entity) {
        EntityType<?> t = entity.m_6095_();
        return t == EntityType.f_20524_ || t == EntityType.f_20481_
                || t == EntityType.f_20497_ || t == EntityType.f_20525_;
    }

    /**
     * Uses the same stain-and-hole layout as the blood path, but in near-white greys. The centre
     * cell and low-noise inner pixels are set to colour 0 with alpha 0, which makes them fully
     * transparent in the image.
     */
    private static void paintSkeletonWound(NativeImage image, float centerX, float centerY,
                                           int holePx, int holeCells, int cell, int stain,
                                           int seed, int index) {
        int w = image.m_84982_();
        int h = image.m_85084_();
        for (int dx = -stain; dx <= stain; dx++) {
            for (int dy = -stain; dy <= stain; dy++) {
                int x = (int) centerX + dx;
                int y = (int) centerY + dy;
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                int pd = Math.max(Math.abs(dx), Math.abs(dy));
                if (pd <= holePx || pd > stain) continue;
                double t = 1.0 - (double)(pd - holePx) / (stain - holePx);
                double noise = hashNoise(x, y, 200 + index + seed);
                if (noise > 0.3 + 0.4 * t) continue;
                int alpha = (int)(180.0 * t) + 15;
                blendPixel(image, x, y, 200, 200, 195, alpha);
            }
        }
        for (int dx = -holePx; dx <= holePx; dx++) {
            for (int dy = -holePx; dy <= holePx; dy++) {
                int x = (int) centerX + dx;
                int y = (int) centerY + dy;
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                int cellX = Math.floorDiv(dx, cell);
                int cellY = Math.floorDiv(dy, cell);
                double noise = hashNoise(x, y, 100 + index + seed);
                int d = Math.max(Math.abs(cellX), Math.abs(cellY));
                if (d > holeCells) continue;
                if (d == holeCells) {
                    if (noise > 0.45) continue;
                    setPixel(image, x, y, 215, 215, 210, 255);
                    continue;
                }
                if (cellX == 0 && cellY == 0) {
                    setPixel(image, x, y, 0, 0, 0, 0);
                    continue;
                }
                if (noise > 0.55) {
                    setPixel(image, x, y, 228, 228, 225, 255);
                } else if (noise > 0.3) {
                    setPixel(image, x, y, 210, 210, 205, 255);
                } else {
                    setPixel(image, x, y, 0, 0, 0, 0);
                }
            }
        }
    }

    // Deterministic per-pixel noise in [0, 1]
    private static double hashNoise(int x, int y, int seed) {
        // Integer overflow in the multiplications is part of the mixing. The y term is multiplied
        // as a long and cast back to int.
        int hash = seed * 374761393 + x * 668265263 + (int)(y * 2246822519L);
        hash = (hash ^ (hash >> 13)) * 1274126177;
        hash ^= hash >> 16;
        return (hash & 0x7FFFFFFF) / (double) Integer.MAX_VALUE;
    }

    // NativeImage stores pixels as ABGR
    private static void setPixel(NativeImage image, int x, int y, int r, int g, int b, int a) {
        image.m_84988_(x, y, (a << 24) | (b << 16) | (g << 8) | r);
    }

    // Lays the colour over the pixel by alpha; the pixel keeps its own alpha
    private static void blendPixel(NativeImage image, int x, int y, int r, int g, int b, int a) {
        // Each channel is a weighted average. For example, new red 50 at alpha 200 over old red
        // 100 gives (50*200 + 100*55)/255 = 60. Channels are read from old in the ABGR order noted
        // on setPixel.
        int old = image.m_84985_(x, y);
        setPixel(image, x, y, (r * a + (old & 0xFF) * (255 - a)) / 255, (g * a + (old >> 8 & 0xFF) * (255 - a)) / 255,
                (b * a + (old >> 16 & 0xFF) * (255 - a)) / 255, old >>> 24);
    }

    /**
     * Identifies a wound within PIXELS. Positions compare by float bit patterns, so a key only
     * matches a wound with exactly the same coordinates.
     */
    private record WoundKey(int entityId, long gameTime, int lx, int ly, int lz) {}
}
