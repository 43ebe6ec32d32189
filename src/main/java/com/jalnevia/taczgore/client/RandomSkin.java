package com.jalnevia.taczgore.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;

/**
 * OptiFine-style "Random Entities" support:
 * {@code optifine/random/entity/<folder>/<name>.png} alternates, picked per entity,
 * deterministically (by UUID) so a skin can't flicker frame to frame. Textures that
 * don't have any alternates are returned untouched.
 */
public final class RandomSkin {

    /** Base texture -> its variant list (base first). Cached; call {@link #invalidate}
     *  when resource packs reload. */
    private static final Map<ResourceLocation, List<ResourceLocation>> CACHE = new HashMap<>();

    private RandomSkin() {}

    /** Resolve the (possibly randomized) body texture for {@code entity}. */
    public static ResourceLocation pick(LivingEntity entity, ResourceLocation base) {
        // A null from scan is not stored by computeIfAbsent, so a base outside textures/entity/ is
        // scanned again on every call.
        List<ResourceLocation> variants = CACHE.computeIfAbsent(base, RandomSkin::scan);
        if (variants == null || variants.size() <= 1) {
            return base;
        }
        // Stable per-entity pick from the UUID hash.
        int seed = entity.m_20148_().hashCode();
        // floorMod keeps the index in range for negative hashes: seed -7 with 3 variants gives 2,
        // not -1.
        return variants.get(Math.floorMod(seed, variants.size()));
    }

    /** Drop all cached scans (on resource reload). */
    public static void invalidate() {
        CACHE.clear();
    }

    /** Find all non-overlay PNGs under {@code optifine/random/entity/<folder>/} whose path
     *  starts with {@code <folder>/<name>}. The base texture is always first. Null when the
     *  texture is not under {@code textures/entity/}. */
    private static List<ResourceLocation> scan(ResourceLocation base) {
        String path = base.m_135815_(); // textures/entity/witch.png
        if (!path.startsWith("textures/entity/")) return null;
        int slash = path.lastIndexOf('/');
        if (slash < 0) return null;

        // E.g. textures/entity/zombie/husk.png gives folder optifine/random/entity/zombie and
        // prefix husk; textures/entity/witch.png gives optifine/random/entity and witch.
        String folder = "optifine/random/entity" + path.substring("textures/entity".length(), slash);
        String prefix = path.substring(slash + 1);
        if (prefix.endsWith(".png")) prefix = prefix.substring(0, prefix.length() - 4);
        if (prefix.isEmpty()) return null;

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        String want = folder + "/" + prefix;
        List<ResourceLocation> out = new ArrayList<>();

        for (ResourceLocation rl : rm.m_214159_(folder, r -> true).keySet()) {
            String p = rl.m_135815_();
            // The name must be followed by a number: with prefix husk, both husk2.png and
            // husk_3.png count as variants, but husk_saddle.png and files in subfolders do not.
            if (!p.startsWith(want) || !p.substring(want.length()).matches("_?[0-9]+\\.png")) continue;
            String fileName = p.substring(p.lastIndexOf('/') + 1);
            if (!fileName.endsWith(".png")) continue;
            String stem = fileName.substring(0, fileName.length() - 4);
            // The base is skipped here because it is inserted at index 0 below; listing it twice
            // would give it two slots.
            if (!isOverlay(stem) && !rl.equals(base)) out.add(rl);
        }

        // Sorting by path keeps each entity's index on the same file whatever order the listing
        // returns.
        out.sort(Comparator.comparing(ResourceLocation::m_135815_)); // deterministic order
        out.add(0, base);                    // base participates too: all are full skins
        return out;
    }

    /** Skip the pack's overlay/effect textures (emissives, specular, luminance). */
    private static boolean isOverlay(String stem) {
        return stem.endsWith("_e") || stem.endsWith("-e")
                || stem.endsWith("_s") || stem.endsWith("_l")
                || stem.contains("_e_") || stem.contains("-e-");
    }
}
