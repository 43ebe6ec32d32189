/*
 * Turns block-model style JSON files into flat lists of textured quads for the gib renderer. On
 * the first get call, ensureLoaded reads six fixed model names once, passes each to parse, and
 * caches only non-empty results; later calls just look the name up, returning an empty list for
 * anything absent. parse builds one Cube per element and fills each face Quad through fillCorners,
 * rotate and assignUv. It then recentres and rescales all quads together in a second pass. CACHE
 * and loaded are only touched from get, which is synchronized.
 */
package com.jalnevia.taczgore.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

/**
 * Parses external Minecraft block-model JSON files as gib chunk models.
 * Converts block-model element lists into a list of quads, rotated per
 * element and centered and scaled so the largest extent is one unit.
 */
public final class GibModelLoader {

    private GibModelLoader() {}

    /**
     * One face with corners indexed 0..3. The x, y, z, u and v arrays share that index, and the
     * normal and shade apply to the whole face.
     */
    public static final class Quad {
        public final float[] x = new float[4], y = new float[4], z = new float[4];
        public final float[] u = new float[4], v = new float[4];
        public float nx, ny, nz;
        public float shade;
    }

    /**
     * Holds at most one quad per direction, so two face keys that upper-case to the same name
     * leave only the later one.
     */
    public static final class Cube {
        public final EnumMap<Direction, Quad> faces = new EnumMap<>(Direction.class);
    }

    /**
     * Constant names match upper-cased face keys for valueOf. The normals and shades match the
     * constants in GibChunkRenderer.drawCube.
     */
    public enum Direction {
        NORTH(0, 0, -1, 0.72f), SOUTH(0, 0, 1, 1.0f),
        WEST(-1, 0, 0, 0.62f), EAST(1, 0, 0, 0.8f),
        DOWN(0, -1, 0, 0.55f), UP(0, 1, 0, 0.95f);
        public final float nx, ny, nz, shade;
        Direction(float nx, float ny, float nz, float shade) {
            this.nx = nx; this.ny = ny; this.nz = nz; this.shade = shade;
        }
    }

    /**
     * Keyed by model name; only models that parsed to at least one quad are stored.
     */
    private static final Map<String, List<Quad>> CACHE = new HashMap<>();
    private static boolean loaded = false;

    public static synchronized List<Quad> get(String model) {
        ensureLoaded();
        return CACHE.getOrDefault(model, List.of());
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before loading so a failing file is not re-read on every get; a model that fails
        // once stays absent for the rest of the run.
        loaded = true;
        String[] names = {
                "gib_meat_1", "gib_meat_2", "gib_meat_3",
                "gib_bone_1", "gib_bone_2", "gib_bone_3",
        };
        for (String name : names) {
            try {
                Resource res = Minecraft.m_91087_().m_91098_()
                        .m_213713_(new ResourceLocation("taczgore", "models/gib/" + name + ".json")).get();
                try (InputStream in = res.m_215507_()) {
                    // Any exception in lookup, JSON reading or parse is swallowed below, and the
                    // model is simply not cached. One example is a from array with fewer than
                    // three entries.
                    JsonObject root = new Gson().fromJson(new InputStreamReader(in), JsonObject.class);
                    List<Quad> quads = parse(root);
                    if (!quads.isEmpty()) CACHE.put(name, quads);
                }
            } catch (Exception ignored) {}
        }
    }

    /** Parse AABB elements, rotate them around origin, fit to unit cube, compute face UVs. */
    private static List<Quad> parse(JsonObject root) {
        List<Cube> cubes = new ArrayList<>();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        // texture_size defaults to 16 by 16 when absent.
        JsonArray texSize = root.has("texture_size") ? root.getAsJsonArray("texture_size") : null;
        float texW = texSize != null ? texSize.get(0).getAsFloat() : 16f;
        float texH = texSize != null ? texSize.get(1).getAsFloat() : 16f;
        // A missing elements key yields no quads, which get turns into the renderer's cube
        // fallback.
        if (!root.has("elements")) return List.of();

        for (JsonElement element : root.getAsJsonArray("elements")) {
            JsonObject el = element.getAsJsonObject();
            float[] from = readVec(el.getAsJsonArray("from"));
            float[] to = readVec(el.getAsJsonArray("to"));
            // Bounds use the unrotated from and to corners, so element rotation never changes the
            // centre or scale computed later.
            minX = Math.min(minX, Math.min(from[0], to[0])); minY = Math.min(minY, Math.min(from[1], to[1])); minZ = Math.min(minZ, Math.min(from[2], to[2]));
            maxX = Math.max(maxX, Math.max(from[0], to[0])); maxY = Math.max(maxY, Math.max(from[1], to[1])); maxZ = Math.max(maxZ, Math.max(from[2], to[2]));

            // rotation support (optional)
            float angle = 0; Vector3f pivot = new Vector3f(); char axis = 'y';
            if (el.has("rotation")) {
                var rot = el.getAsJsonObject("rotation");
                // A zero or missing angle leaves angle 0, axis y and the pivot at the origin. Then
                // sin is 0 and cos is 1, so rotate returns its input unchanged.
                if (rot.has("angle") && rot.get("angle").getAsFloat() != 0) {
                    angle = rot.get("angle").getAsFloat();
                    // Only the first character of axis is used; rotate leaves vectors unchanged
                    // for any character other than x, y or z.
                    axis = rot.has("axis") ? rot.get("axis").getAsString().charAt(0) : 'y';
                    if (rot.has("origin")) { var o = readVec(rot.getAsJsonArray("origin")); pivot.set(o[0], o[1], o[2]); }
                }
            }

            float radians = (float) Math.toRadians(angle);
            float sin = (float) Math.sin(radians), cos = (float) Math.cos(radians);

            Cube cube = new Cube();
            cubes.add(cube);

            JsonObject faces = el.getAsJsonObject("faces");
            for (Map.Entry<String, JsonElement> e : faces.entrySet()) {
                Direction dir;
                // Keys that match no Direction are skipped, as are faces without a uv array.
                try { dir = Direction.valueOf(e.getKey().toUpperCase()); }
                catch (IllegalArgumentException ex) { continue; }
                JsonObject f = e.getValue().getAsJsonObject();
                if (!f.has("uv")) continue;
                JsonArray uvArr = f.getAsJsonArray("uv");
                // texW and texH cancel, so each value is just the uv divided by 16: a uv of 8
                // becomes 0.5 whatever texture_size holds.
                float fu0 = uvArr.get(0).getAsFloat() * texW / 16.0f / texW;
                float fv0 = uvArr.get(1).getAsFloat() * texH / 16.0f / texH;
                float fu1 = uvArr.get(2).getAsFloat() * texW / 16.0f / texW;
                float fv1 = uvArr.get(3).getAsFloat() * texH / 16.0f / texH;

                Quad q = new Quad();
                q.shade = dir.shade;
                // The normal is rotated about the origin rather than the pivot, since it is a
                // direction; each of the three rotate calls returns the same vector.
                q.nx = rotate(dir.nx, dir.ny, dir.nz, axis, sin, cos).x;
                q.ny = rotate(dir.nx, dir.ny, dir.nz, axis, sin, cos).y;
                q.nz = rotate(dir.nx, dir.ny, dir.nz, axis, sin, cos).z;

                fillCorners(q, from, to, dir);

                // Rotation happens about the pivot: shift the corner by minus the pivot, rotate,
                // then shift back.
                for (int i = 0; i < 4; i++) {
                Vector3f v = new Vector3f(q.x[i] - pivot.x, q.y[i] - pivot.y, q.z[i] - pivot.z);
                Vector3f rotV = rotate(v.x, v.y, v.z, axis, sin, cos);
                q.x[i] = rotV.x + pivot.x; q.y[i] = rotV.y + pivot.y; q.z[i] = rotV.z + pivot.z;
            }

                // Each UV list pairs index for index with the corner order set by fillCorners for
                // that direction.
                switch (dir) {
                    case NORTH: assignUv(q, fu1, fv1, fu0, fv1, fu0, fv0, fu1, fv0); break;
                    case SOUTH: assignUv(q, fu0, fv1, fu1, fv1, fu1, fv0, fu0, fv0); break;
                    case WEST: assignUv(q, fu0, fv1, fu1, fv1, fu1, fv0, fu0, fv0); break;
                    case EAST: assignUv(q, fu1, fv1, fu0, fv1, fu0, fv0, fu1, fv0); break;
                    case UP: assignUv(q, fu0, fv0, fu1, fv0, fu1, fv1, fu0, fv1); break;
                    case DOWN: assignUv(q, fu0, fv1, fu1, fv1, fu1, fv0, fu0, fv0); break;
                }
                cube.faces.put(dir, q);
            }
        }

        // In the second pass, the centre of the bounds moves to the origin and the largest extent
        // becomes 1. For example, if x spans 0..16 and is the largest extent, scale is 1/16 and cx
        // is 8, so a corner at x 16 lands at 0.5.
        float cx = (minX + maxX) * 0.5f, cy = (minY + maxY) * 0.5f, cz = (minZ + maxZ) * 0.5f;
        float maxDim = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // A flat or single-point box (largest extent at most 1e-5) keeps scale 1 to avoid dividing
        // by zero.
        float scale = maxDim > 1e-5f ? 1.0f / maxDim : 1f;

        List<Quad> out = new ArrayList<>();
        // Quads are scaled in place. With no elements, cubes is empty, so the unset bounds are
        // never applied and the result is empty.
        for (Cube cube : cubes) {
            for (Quad q : cube.faces.values()) {
                for (int i = 0; i < 4; i++) {
                    q.x[i] = (q.x[i] - cx) * scale;
                    q.y[i] = (q.y[i] - cy) * scale;
                    q.z[i] = (q.z[i] - cz) * scale;
                }
                out.add(q);
            }
        }
        return out;
    }

    /**
     * Sets the four corners of the axis-aligned face that lies on the from or to plane for the
     * given direction, e.g. NORTH at z = from[2] and SOUTH at z = to[2].
     */
    private static void fillCorners(Quad q, float[] from, float[] to, Direction dir) {
        switch (dir) {
            case NORTH:
                corner(q,0, to[0], to[1], from[2]); corner(q,1, from[0], to[1], from[2]);
                corner(q,2, from[0], from[1], from[2]); corner(q,3, to[0], from[1], from[2]); break;
            case SOUTH:
                corner(q,0, from[0], to[1], to[2]); corner(q,1, to[0], to[1], to[2]);
                corner(q,2, to[0], from[1], to[2]); corner(q,3, from[0], from[1], to[2]); break;
            case WEST:
                corner(q,0, from[0], to[1], to[2]); corner(q,1, from[0], to[1], from[2]);
                corner(q,2, from[0], from[1], from[2]); corner(q,3, from[0], from[1], to[2]); break;
            case EAST:
                corner(q,0, to[0], to[1], from[2]); corner(q,1, to[0], to[1], to[2]);
                corner(q,2, to[0], from[1], to[2]); corner(q,3, to[0], from[1], from[2]); break;
            case UP:
                corner(q,0, from[0], to[1], to[2]); corner(q,1, to[0], to[1], to[2]);
                corner(q,2, to[0], to[1], from[2]); corner(q,3, from[0], to[1], from[2]); break;
            case DOWN:
                corner(q,0, from[0], from[1], to[2]); corner(q,1, to[0], from[1], to[2]);
                corner(q,2, to[0], from[1], from[2]); corner(q,3, from[0], from[1], from[2]); break;
        }
    }

    private static void corner(Quad q, int i, float x, float y, float z) {
        q.x[i] = x; q.y[i] = y; q.z[i] = z;
    }

    private static void assignUv(Quad q, float u0, float v0, float u1, float v1,
                                 float u2, float v2, float u3, float v3) {
        q.u[0] = u0; q.v[0] = v0;
        q.u[1] = u1; q.v[1] = v1;
        q.u[2] = u2; q.v[2] = v2;
        q.u[3] = u3; q.v[3] = v3;
    }

    /**
     * Rotates a vector about the named axis by the angle whose sine and cosine are given: for 90
     * degrees about y, (1,0,0) becomes (0,0,-1).
     */
    private static Vector3f rotate(float x, float y, float z, char axis, float sin, float cos) {
        return switch (axis) {
            case 'x' -> new Vector3f(x, y * cos - z * sin, y * sin + z * cos);
            case 'y' -> new Vector3f(x * cos + z * sin, y, -x * sin + z * cos);
            case 'z' -> new Vector3f(x * cos - y * sin, x * sin + y * cos, z);
            default -> new Vector3f(x, y, z);
        };
    }

    /**
     * Copies as many floats as the array holds with no length check, so callers that index [2]
     * need at least three entries.
     */
    private static float[] readVec(JsonArray a) {
        float[] out = new float[a.size()];
        for (int i = 0; i < a.size(); i++) out[i] = a.get(i).getAsFloat();
        return out;
    }
}
