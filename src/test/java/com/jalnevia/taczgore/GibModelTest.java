/*
 * Runs GibModelLoader and the gib renderer against a resource pack whose gib models replace the
 * mod's own; the pack is written once into a temporary directory and added to the client resources
 * before any test runs. Meat model 1 checks element rotation and the fitting to one unit, meat
 * model 2 checks which faces are kept, and a bone model with no elements together with an
 * unreadable custom bone texture check the renderer's fallbacks. All tests share the one pack and
 * the one loaded mod.
 */
package com.jalnevia.taczgore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.client.GibModelLoader;
import com.jalnevia.taczgore.entity.GibChunkEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GibModelLoader over a resource pack whose gib models replace the mod's own. */
class GibModelTest {
    @TempDir
    static Path pack;

    /**
     * A uv over the full width and top half; v 8 over 16 gives the 0.5 checked below.
     */
    private static final String FACE = "{\"uv\": [0, 0, 16, 8]}";

    @BeforeAll
    static void pack() throws Exception {
        GoreWorld.start();
        // The path follows the asset layout, so these files sit where the mod's own gib models are
        // looked up.
        Path dir = Files.createDirectories(pack.resolve("assets/taczgore/models/gib"));
        // Quarter turn about y through the centre; only the north face.
        Files.writeString(dir.resolve("gib_meat_1.json"), "{\"elements\": [{\"from\": [0, 0, 0], \"to\": [16, 8, 4],"
                + " \"rotation\": {\"angle\": 90, \"axis\": \"y\", \"origin\": [8, 4, 2]}, \"faces\": {\"north\": " + FACE + "}}]}");
        // Six faces named, one without uv and one unknown.
        Files.writeString(dir.resolve("gib_meat_2.json"), "{\"elements\": [{\"from\": [0, 0, 0], \"to\": [16, 8, 4], \"faces\": {"
                + "\"north\": " + FACE + ", \"south\": " + FACE + ", \"east\": " + FACE + ", \"west\": " + FACE
                + ", \"up\": {}, \"sideways\": " + FACE + "}}]}");
        // A model with no elements, so it yields no quads.
        Files.writeString(dir.resolve("gib_bone_2.json"), "{\"textures\": {}}");
        Path textures = Files.createDirectories(pack.resolve("assets/taczgore/textures/entity"));
        // Plain text under a .png name, so decoding this custom bone texture fails.
        Files.writeString(textures.resolve("gib_custom_bone.png"), "not an image");
        // Added only after every file exists, so the loader sees the whole pack.
        Minecraft.m_91087_().m_91098_().addPack(pack);
    }

    @Test
    void elementsAreRotatedAndFittedToOneUnit() {
        // The element's only face is north, so the first quad is that face.
        GibModelLoader.Quad north = GibModelLoader.get("gib_meat_1").get(0);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            minX = Math.min(minX, north.x[i]); maxX = Math.max(maxX, north.x[i]);
            minZ = Math.min(minZ, north.z[i]); maxZ = Math.max(maxZ, north.z[i]);
            maxY = Math.max(maxY, north.y[i]);
        }
        // The element is 16×8×4, and dividing by its longest side of 16 makes it 1×0.5×0.25
        // centred on 0, so y runs from -0.25 to 0.25. The north face at depth 0 lies at -0.125 and
        // turns onto x = -0.125, its 16-wide span becoming z from -0.5 to 0.5.
        assertEquals(0.25F, maxY, 1e-5, "8 of 16 high, scaled by the longest side");
        assertEquals(-0.125F, minX, 1e-5, "the face at z 0 turned onto x");
        assertEquals(-0.125F, maxX, 1e-5);
        assertEquals(-0.5F, minZ, 1e-5);
        assertEquals(0.5F, maxZ, 1e-5);
        // The north normal (0, 0, -1) turns to (-1, 0, 0).
        assertEquals(-1.0F, north.nx, 1e-5, "the normal turns with it");
        assertEquals(0.5F, north.v[0], 1e-6, "uv over 16");
    }

    @Test
    void facesWithoutUvOrWithUnknownNamesAreSkipped() {
        // Six faces are named: north, south, east and west have a uv, up has none and sideways is
        // unknown, so 4 quads remain.
        assertEquals(4, GibModelLoader.get("gib_meat_2").size());
    }

    @Test
    void aCustomTextureThatCannotBeReadFallsBackToAPackagedOne() {
        // A bone gib with seed 0, the only entity in its own client level.
        ClientLevel client = new ClientLevel();
        client.m_7967_(new GibChunkEntity(client, 0.5, 2, 0.5, 0, 0, 0, 200, 40, 10, 0.3F, 0, GibChunkEntity.Kind.BONE));
        // The frame maps render types to what they drew; the only type here must use the packaged
        // gib_bone block texture, and that resource must exist.
        RenderType type = RenderTest.frame(client).keySet().iterator().next();
        assertEquals("taczgore:textures/block/gib_bone.png", type.texture().toString());
        assertTrue(Minecraft.m_91087_().m_91098_().m_213713_(type.texture()).isPresent());
    }

    @Test
    void aModelThatGivesNoQuadsIsDrawnAsATintedCube() {
        ClientLevel client = new ClientLevel();
        // The same bone gib but with seed 16; the assertions require it to be drawn under
        // gib_chunk_legacy.
        client.m_7967_(new GibChunkEntity(client, 0.5, 2, 0.5, 0, 0, 0, 200, 40, 10, 0.3F, 16, GibChunkEntity.Kind.BONE));
        List<MultiBufferSource.Vertex> cube = RenderTest.drawn(RenderTest.frame(client), "gib_chunk_legacy");
        // A cube of six faces with four vertices each gives 24.
        assertEquals(24, cube.size());
        // Some vertices carry the chunk's own 200, 40 colour.
        assertTrue(cube.stream().anyMatch(v -> v.r() == 200 && v.g() == 40), "the chunk's own colour on the front face");
    }
}
