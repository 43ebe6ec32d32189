package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Generic hit -> texture-UV resolver for a living entity.
 *
 * <p>Works for any model without naming a single bone: walk the real {@link ModelPart}
 * tree (discovering roots by reflection on the model's fields) and record, for each cube,
 * where its part's origin lands in model space together with the cube's per-face UV
 * rectangles.
 *
 * <p>The nearest face of a cube CONTAINING the hit point is chosen first; a ray march
 * from the hit toward the body centre is the next fallback, and the nearest face of any
 * cube the last. Every failure path returns {@code null}.
 */
public final class WoundUV {

    /** Model class -> its non-static ModelPart fields, reflected once per class. */
    private static final Map<Class<?>, List<Field>> PART_FIELDS =
            new HashMap<>();

    /**
     * Cube bounds are in pixels; multiplying by this gives model units, e.g. 8 px becomes 0.5.
     */
    private static final float INV16 = 1f / 16f;

    // Reflected field names of the cube's polygons, the polygon's vertices and normal,
    // and the vertex's u/v.
    private static final String POLYGONS = "f_104341_";
    private static final String VERTICES = "f_104359_";
    private static final String NORMAL   = "f_104360_";
    private static final String U        = "f_104372_";
    private static final String V        = "f_104373_";
    /**
     * Filled lazily on the first successful lookup and reused for every later cube, polygon and
     * vertex.
     */
    private static Field cubePolygons;
    private static Field polyVertices;
    private static Field polyNormal;
    private static Field vertexU;
    private static Field vertexV;

    /**
     * For each face slot, four corner ids (decoded by {@link #cornerX}, {@link #cornerY}
     * and {@link #cornerZ}). The edges corner0 -> corner1 and corner0 -> corner3 span the
     * face.
     */
    private static final int[][] FACE_CORNERS = {
            {24, 23, 19, 20}, // 0  -Y
            {21, 22, 26, 25}, // 1  +Y
            {19, 23, 26, 22}, // 2  -X
            {20, 19, 22, 21}, // 3  -Z
            {24, 20, 21, 25}, // 4  +X
            {23, 24, 25, 26}, // 5  +Z
    };

    private WoundUV() {}

    /**
     * Find the face the shot point lies on and solve its texture UV. Returns
     * {@code {distance, u, v}} or {@code null} if no face is reachable or anything fails.
     */
    public static float[] locate(EntityModel<?> model, LivingEntity entity,
                                 float lx, float ly, float lz, float partialTick) {
        // NaN marks "no recorded yaw"; modelSpaceHit then samples the yaw using partialTick.
        return locate(model, entity, lx, ly, lz, partialTick,
                Float.NaN);
    }

    /** {@link #locate} with an explicit body yaw for the shot-space transform
     *  (NaN = sample the interpolated body yaw now). */
    public static float[] locate(EntityModel<?> model, LivingEntity entity,
                                 float lx, float ly, float lz, float partialTick,
                                 float shotYaw) {
        try {
            List<ModelPart> roots = rootParts(model);
            if (roots.isEmpty()) return null;

            float[] hitM = modelSpaceHit(entity, lx, ly, lz, partialTick, shotYaw);
            float px = hitM[0], py = hitM[1], pz = hitM[2];

            // Body centre height in model space (babies are scaled 2x, like modelSpaceHit).
            float inv = entity.m_6162_() ? 2.0f : 1.0f;
            // Uses the same baby factor and 1.501f offset as modelSpaceHit, so the centre and the
            // hit share one space.
            float centerY = -(entity.m_20206_() * 0.5f) * inv + 1.501f;

            // Collect every cube with its part origin and face rectangles.
            List<Object[]> cubes = new ArrayList<>();
            for (ModelPart root : roots) {
                // A fresh PoseStack means each visited pose is relative to the root, i.e. model
                // space.
                root.m_171309_(new PoseStack(), new ModelPart.Visitor() {
                    @Override
                    public void m_171341_(PoseStack.Pose pose, String path, int index, ModelPart.Cube cube) {
                        // A cube whose geometry can't be read is skipped without ending the walk
                        // over the rest.
                        try {
                            // Where the part's own coordinate origin lands in model space.
                            Matrix4f m = new Matrix4f(pose.m_252922_());
                            // Only this translated origin is kept; later tests subtract it and
                            // treat the cube as axis-aligned, ignoring the part's rotation.
                            Vector4f o = m.transform(0f, 0f, 0f, 1f, new Vector4f());
                            float[][] rects = faceRects(cube);
                            if (rects != null) {
                                cubes.add(new Object[]{cube, new float[]{o.x, o.y, o.z}, rects});
                            }
                        } catch (RuntimeException ignored) {
                        }
                    }
                });
            }
            if (cubes.isEmpty()) return null;

            // 1) Nearest face of any cube whose face projection contains the shot point.
            float[] bestC = null;
            for (Object[] ent : cubes) {
                ModelPart.Cube cube = (ModelPart.Cube) ent[0];
                float[] e = (float[]) ent[1];
                float[] c = faceUV(cube, e, (float[][]) ent[2], px, py, pz, true);
                if (c != null && (bestC == null || c[0] < bestC[0])) bestC = c;
            }
            if (bestC != null) return bestC;

            // 2) March from the shot point toward the body centre (straight down if the
            //    point is already at the centre); the first cube it enters wins.
            float lookX = -px, lookY = centerY - py, lookZ = -pz;
            float lm = (float) Math.sqrt(lookX * lookX + lookY * lookY + lookZ * lookZ);
            if (lm < 1e-4f) { lookX = 0f; lookY = -1f; lookZ = 0f; } else {
                lookX /= lm; lookY /= lm; lookZ /= lm;
            }
            // 160 steps of 0.05 reach at most 7.95 units; within one step the first listed cube
            // containing the sample wins, not the closest.
            for (int step = 0; step < 160; step++) {
                float t = step * 0.05f;
                float qx = px + lookX * t, qy = py + lookY * t, qz = pz + lookZ * t;
                for (Object[] ent : cubes) {
                    ModelPart.Cube cube = (ModelPart.Cube) ent[0];
                    float[] e = (float[]) ent[1];
                    float lx2 = qx - e[0], ly2 = qy - e[1], lz2 = qz - e[2];
                    if (contains(cube, lx2, ly2, lz2)) {
                        // Non-strict: the sample is inside the box, so its projection is clamped
                        // onto the nearest face rather than rejected.
                        float[] c = faceUV(cube, e, (float[][]) ent[2], qx, qy, qz, false);
                        if (c != null) return c;
                    }
                }
            }

            // 3) Neither a containing cube nor a marching ray hit: nearest face.
            float[] best = {Float.MAX_VALUE, 0f, 0f};
            boolean any = false;
            for (Object[] ent : cubes) {
                ModelPart.Cube cube = (ModelPart.Cube) ent[0];
                float[] e = (float[]) ent[1];
                float[] c = faceUV(cube, e, (float[][]) ent[2], px, py, pz, false);
                if (c != null && c[0] < best[0]) {
                    best[0] = c[0]; best[1] = c[1]; best[2] = c[2]; any = true;
                }
            }
            // Null only when no cube has a usable face whose plane lies within 10 units of the
            // point.
            return any ? best : null;
        } catch (Throwable t) {
            // Throwable, not just Exception, so reflection or linkage errors also end as null.
            return null;
        }
    }

    /** Overload sampling the interpolated body yaw. */
    public static float[] modelSpaceHit(LivingEntity entity, float rawX, float rawY, float rawZ,
                                        float partialTick) {
        return modelSpaceHit(entity, rawX, rawY, rawZ, partialTick, Float.NaN);
    }

    /**
     * The shot's hit point in model space: rotated by the body yaw, scaled 2x for babies
     * and shifted to the model's Y origin. Returns {@code {mx, my, mz}}.
     * {@code shotYaw} is the body yaw to use; pass {@code NaN} to sample it live.
     */
    public static float[] modelSpaceHit(LivingEntity entity, float rawX, float rawY, float rawZ,
                                        float partialTick, float shotYaw) {
        float yaw = Float.isNaN(shotYaw)
                ? Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_) : shotYaw;
        // Worked case: yaw 180 gives rad 0, cos 1, sin 0, so the result is (-rawX*sv, -rawY*sv +
        // 1.501, rawZ*sv).
        double rad = Math.toRadians(yaw - 180.0f);
        float cosY = (float) Math.cos(rad);
        float sinY = (float) Math.sin(rad);
        // Babies are scaled 2x before the offset, matching the centre height computed in locate.
        float sv = entity.m_6162_() ? 2.0f : 1.0f;
        // Rotate the shot coords around model Y; Y itself is unaffected by the yaw.
        float rx = rawX * cosY + rawZ * sinY;
        float rz = -rawX * sinY + rawZ * cosY;
        return new float[]{ -rx * sv, -rawY * sv + 1.501f, rz * sv };
    }

    /**
     * Per-polygon face rectangle {@code {face, uMin, vMin, uMax, vMax}}, derived from the
     * cube's rendered quads. Face slots: 0 -Y, 1 +Y, 2 -X, 3 -Z, 4 +X, 5 +Z.
     */
    private static float[][] faceRects(ModelPart.Cube cube) {
        Object[] polys = polygons(cube);
        if (polys == null || polys.length == 0) return null;
        float[][] out = new float[polys.length][];
        // Exactly six quads are trusted to be in slot order; any other count, e.g. a cube with
        // skipped faces, is classified by normal.
        boolean canonical = polys.length == 6;
        for (int i = 0; i < polys.length; i++) {
            if (polys[i] == null) continue;
            Object[] verts = vertices(polys[i]);
            if (verts == null || verts.length < 4) continue;
            // UV extent of the face: min/max over its four vertices.
            float uMin = u(verts[0]), uMax = uMin, vMin = v(verts[0]), vMax = vMin;
            for (int k = 1; k < 4; k++) {
                float uu = u(verts[k]);
                if (uu < uMin) uMin = uu; else if (uu > uMax) uMax = uu;
                float vv = v(verts[k]);
                if (vv < vMin) vMin = vv; else if (vv > vMax) vMax = vv;
            }
            // Six quads arrive in the canonical face order; otherwise classify each quad
            // by its normal.
            int idx = canonical ? i : faceFromNormal(cube, polys[i]);
            // Element 0 stores the slot as a float; faceUV casts it back to index FACE_CORNERS. A
            // slot of -1 leaves the entry null.
            if (idx >= 0) out[i] = new float[]{idx, uMin, vMin, uMax, vMax};
        }
        return out;
    }

    /** Map a quad's normal to its face slot (0 -Y, 1 +Y, 2 -X, 3 -Z, 4 +X, 5 +Z).
     *  The X component is flipped for a mirrored cube (minX > maxX). */
    private static int faceFromNormal(ModelPart.Cube cube, Object poly) {
        Vector3f n = normal(poly);
        if (n == null) return -1;
        float nx = n.x, ny = n.y, nz = n.z;
        // Mirrored cube: minX > maxX, so the X normal is flipped, and a +X normal maps to slot 2.
        int xSign = cube.f_104335_ > cube.f_104338_ ? -1 : 1;
        nx *= xSign;
        float ax = Math.abs(nx), ay = Math.abs(ny), az = Math.abs(nz);
        // Ties favour Y, then X.
        if (ay >= ax && ay >= az) return ny > 0 ? 1 : 0;       // +Y / -Y
        if (ax >= az)             return nx > 0 ? 4 : 2;       // +X / -X
        return nz > 0 ? 5 : 3;                                 // +Z / -Z
    }

    /** Projects the point onto each face plane and solves its {@code (s,t)} position on
     *  the face; returns {@code {distance, u, v}} for the nearest plane within 10 units,
     *  or null. {@code strict}: only consider faces whose projection lands inside the
     *  quad; otherwise {@code (s,t)} is clamped onto the face. */
    private static float[] faceUV(ModelPart.Cube cube, float[] e, float[][] rects,
                                  float px, float py, float pz, boolean strict) {
        float lx = px - e[0], ly = py - e[1], lz = pz - e[2];
        int bestI = -1; float bestAbs = Float.MAX_VALUE; float bs = 0f, bt = 0f;
        for (int i = 0; i < rects.length; i++) {
            float[] r = rects[i]; if (r == null) continue;
            // Face corners in model units and the two edge vectors spanning the face.
            int[] fc = FACE_CORNERS[(int) r[0]];
            float o1x = cornerX(cube, fc[0]) * INV16, o1y = cornerY(cube, fc[0]) * INV16, o1z = cornerZ(cube, fc[0]) * INV16;
            float o2x = cornerX(cube, fc[1]) * INV16, o2y = cornerY(cube, fc[1]) * INV16, o2z = cornerZ(cube, fc[1]) * INV16;
            float o3x = cornerX(cube, fc[3]) * INV16, o3y = cornerY(cube, fc[3]) * INV16, o3z = cornerZ(cube, fc[3]) * INV16;
            float m1x = o2x - o1x, m1y = o2y - o1y, m1z = o2z - o1z;
            float m2x = o3x - o1x, m2y = o3y - o1y, m2z = o3z - o1z;
            // The normal is m1 x m2; a face with a zero-length edge gives nl near 0 and is
            // skipped.
            float nx = m1y * m2z - m1z * m2y, ny = m1z * m2x - m1x * m2z, nz = m1x * m2y - m1y * m2x;
            float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nl < 1e-8f) continue;
            nx /= nl; ny /= nl; nz /= nl;
            // Signed distance of the hit to the face plane; only its absolute value is used for
            // ranking.
            float dist = (lx - o1x) * nx + (ly - o1y) * ny + (lz - o1z) * nz;
            float plx = lx - dist * nx - o1x, ply = ly - dist * ny - o1y, plz = lz - dist * nz - o1z;
            float aa = m1x*m1x + m1y*m1y + m1z*m1z;
            float ab = m1x*m2x + m1y*m2y + m1z*m2z;
            float bb = m2x*m2x + m2y*m2y + m2z*m2z;
            float pa = plx*m1x + ply*m1y + plz*m1z;
            float pb = plx*m2x + ply*m2y + plz*m2z;
            float det = aa * bb - ab * ab;
            if (Math.abs(det) < 1e-8f) continue;
            // Cramer's rule on the 2x2 Gram system, so the projected point equals o1 + s*m1 + t*m2
            // even when the edges aren't orthogonal; inside the quad means both lie in [0, 1].
            float s = (pa * bb - pb * ab) / det;
            float t = (pb * aa - pa * ab) / det;
            if (strict && (s < 0 || s > 1 || t < 0 || t > 1)) continue; // must LAND in this quad
            float absd = Math.abs(dist);
            if (absd < bestAbs) { bestAbs = absd; bestI = i; bs = s; bt = t; }
        }
        if (bestI < 0) return null;
        // Reject a point far away from every face plane.
        if (bestAbs > 10f) return null;
        float[] r = rects[bestI];
        if (bs < 0) bs = 0; else if (bs > 1) bs = 1;
        if (bt < 0) bt = 0; else if (bt > 1) bt = 1;
        // u runs from uMax at s=0 to uMin at s=1: with uMin 0.25, uMax 0.5 and s 0.2, u is 0.45. v
        // runs from vMin to vMax with t.
        float u = r[3] + bs * (r[1] - r[3]);
        float v = r[2] + bt * (r[4] - r[2]);
        return new float[]{bestAbs, u, v};
    }

    /** True when the part-local point lies within the cube's own box (small epsilon). */
    private static boolean contains(ModelPart.Cube cube, float x, float y, float z) {
        // 0.01 model units, about 0.16 px, so a point lying exactly on a face still counts as
        // inside.
        float eps = 0.01f;
        return x >= cube.f_104335_ * INV16 - eps && x <= cube.f_104338_ * INV16 + eps
                && y >= cube.f_104336_ * INV16 - eps && y <= cube.f_104339_ * INV16 + eps
                && z >= cube.f_104337_ * INV16 - eps && z <= cube.f_104340_ * INV16 + eps;
    }

    /** Coordinates (in pixels) of a corner id used in {@link #FACE_CORNERS}. */
    private static float cornerX(ModelPart.Cube c, int i) {
        // Corner ids decode per axis: X is min for 19, 22, 23, 26; Y is min for 19, 20, 23, 24; Z
        // is min for ids up to 22. Each id names one of the box's eight corners.
        return (i == 19 || i == 22 || i == 23 || i == 26) ? c.f_104335_ : c.f_104338_;
    }

    private static float cornerY(ModelPart.Cube c, int i) {
        return (i == 19 || i == 20 || i == 23 || i == 24) ? c.f_104336_ : c.f_104339_;
    }

    private static float cornerZ(ModelPart.Cube c, int i) {
        return i <= 22 ? c.f_104337_ : c.f_104340_;
    }

    // ---- reflection accessors --------------------------------------------------------

    private static Object[] polygons(ModelPart.Cube cube) {
        try {
            if (cubePolygons == null) {
                // The polygon array is a declared field of Cube; the polygon and vertex fields
                // below are found with getField on the first runtime object seen, so they must be
                // public.
                cubePolygons = ModelPart.Cube.class.getDeclaredField(POLYGONS);
                cubePolygons.setAccessible(true);
            }
            return (Object[]) cubePolygons.get(cube);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object[] vertices(Object poly) {
        try {
            if (polyVertices == null) {
                polyVertices = poly.getClass().getField(VERTICES);
                polyVertices.setAccessible(true);
            }
            return (Object[]) polyVertices.get(poly);
        } catch (Exception e) {
            return null;
        }
    }

    private static Vector3f normal(Object poly) {
        try {
            if (polyNormal == null) {
                polyNormal = poly.getClass().getField(NORMAL);
                polyNormal.setAccessible(true);
            }
            return (Vector3f) polyNormal.get(poly);
        } catch (Exception e) {
            return null;
        }
    }

    private static float u(Object vertex) {
        try {
            if (vertexU == null) {
                vertexU = vertex.getClass().getField(U);
                vertexU.setAccessible(true);
            }
            // On any failure the coordinate reads as 0, so a broken vertex yields a UV rectangle
            // reaching 0 rather than null.
            return (Float) vertexU.get(vertex);
        } catch (Exception e) {
            return 0f;
        }
    }

    private static float v(Object vertex) {
        try {
            if (vertexV == null) {
                vertexV = vertex.getClass().getField(V);
                vertexV.setAccessible(true);
            }
            return (Float) vertexV.get(vertex);
        } catch (Exception e) {
            return 0f;
        }
    }

    /** The distinct top-level {@link ModelPart} roots held by a model, found by reflecting
     *  its fields and keeping only parts that are not reachable via another part (so a
     *  subtree is walked once). Fields are cached per model class. */
    private static List<ModelPart> rootParts(EntityModel<?> model) {
        // One reflective scan per model class; later calls only read the cached fields.
        List<Field> fields =
                PART_FIELDS.computeIfAbsent(model.getClass(), WoundUV::partFields);
        List<ModelPart> all = new ArrayList<>();
        for (Field f : fields) {
            try {
                Object o = f.get(model);
                if (o instanceof ModelPart part) all.add(part);
            } catch (IllegalAccessException ignored) {
            }
        }
        List<ModelPart> roots = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            ModelPart candidate = all.get(i);
            boolean nested = false;
            for (int j = 0; j < all.size(); j++) {
                if (i == j) continue;
                Set<ModelPart> children = new HashSet<>();
                // A part listed by another field part's m_171331_ is not walked separately, so its
                // cubes aren't recorded twice.
                all.get(j).m_171331_().forEach(children::add);
                if (children.contains(candidate)) { nested = true; break; }
            }
            if (!nested) roots.add(candidate);
        }
        return roots;
    }

    private static List<Field> partFields(Class<?> modelClass) {
        List<Field> out = new ArrayList<>();
        // Stops at Model and Object, so only fields declared by model subclasses are scanned.
        for (Class<?> c = modelClass; c != null && c != Object.class && c != Model.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (ModelPart.class.isAssignableFrom(field.getType())) {
                    // Made accessible here once, so the per-call reads in rootParts can succeed.
                    field.setAccessible(true);
                    out.add(field);
                }
            }
        }
        return out;
    }
}
