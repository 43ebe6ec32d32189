/*
 * Draws whole client frames into a recording buffer source and checks the gore entities and the
 * decal block by what reached it: vertex counts, positions and colours, grouped by render type and
 * picked out by texture name. Each test puts gore into a connected server world, takes the client
 * level from it, and renders frames before and after client ticks to compare them. frame yields
 * one frame's vertices, and drawn narrows them to one texture.
 */
package com.jalnevia.taczgore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.block.BloodDecalBlock;
import com.jalnevia.taczgore.block.BloodDecalBlockEntity;
import com.jalnevia.taczgore.block.ModBlockEntities;
import com.jalnevia.taczgore.client.BloodDecalBlockEntityRenderer;
import com.jalnevia.taczgore.client.BloodPoolRenderer;
import com.jalnevia.taczgore.client.BloodSplatRenderer;
import com.jalnevia.taczgore.client.GibChunkRenderer;
import com.jalnevia.taczgore.client.GibModelLoader;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;
import com.jalnevia.taczgore.entity.GibChunkEntity;
import com.jalnevia.taczgore.entity.ModEntityTypes;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RenderTest {
    /**
     * Uses a new buffer source on each call, so frames never share vertices, and renders at
     * partial tick 0.
     */
    static Map<RenderType, List<MultiBufferSource.Vertex>> frame(ClientLevel level) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.m_91087_().f_91060_.renderLevel(level, 0.0F, buffers);
        return buffers.vertices();
    }

    /**
     * Matches by a substring of the texture's string form, so one name can pick several render
     * types, whose vertex lists are joined in the map's iteration order; a null texture becomes
     * "null".
     */
    static List<MultiBufferSource.Vertex> drawn(Map<RenderType, List<MultiBufferSource.Vertex>> frame, String texture) {
        return frame.entrySet().stream().filter(e -> String.valueOf(e.getKey().texture()).contains(texture))
                .flatMap(e -> e.getValue().stream()).toList();
    }

    @Test
    void aFrameDrawsGibSplatPoolAndDecalWithTheRegisteredRenderers() {
        ServerLevel server = GoreWorld.connected(4);
        ClientLevel client = server.client();
        server.m_7967_(new GibChunkEntity(server, 0.5, 2, 0.5, 0, 0, 0, 150, 20, 20, 0.3F, 0, GibChunkEntity.Kind.MEAT));
        BloodSplatEntity.place(server, new BlockPos(1, 0, 1), Direction.UP, new Vec3(1.5, 1, 1.5), false, 150, 20, 20);
        BloodPoolEntity.place(server, new BlockPos(-2, 0, -2), new Vec3(-1.5, 1, -1.5), 150, 20, 20);
        // The last three arguments of each place call reach the vertices as colour; the pool's red
        // of 150 is checked below.
        BloodDecalBlock.place(server, new BlockPos(2, 0, -2), Direction.UP, new Vec3(2.5, 1, -1.5), false, 150, 20, 20);

        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        assertInstanceOf(GibChunkRenderer.class, renderer.entityRenderers.get(ModEntityTypes.GIB_CHUNK.get()));
        assertInstanceOf(BloodSplatRenderer.class, renderer.entityRenderers.get(ModEntityTypes.BLOOD_SPLAT.get()));
        assertInstanceOf(BloodPoolRenderer.class, renderer.entityRenderers.get(ModEntityTypes.BLOOD_POOL.get()));
        assertInstanceOf(BloodDecalBlockEntityRenderer.class, renderer.blockEntityRenderers.get(ModBlockEntities.BLOOD_DECAL.get()));

        Map<RenderType, List<MultiBufferSource.Vertex>> frame = frame(client);
        // Each entry the loader gives for the model is drawn as one quad of four vertices, so the
        // two counts must match exactly.
        assertEquals(GibModelLoader.get("gib_meat_1").size() * 4, drawn(frame, "gib_custom_meat").size(), "the gib's JSON model");
        // More than six quads, so a single box's six faces would not pass.
        assertTrue(GibModelLoader.get("gib_meat_1").size() > 6);
        // Splat, pool and decal are drawn as one quad each.
        assertEquals(4, drawn(frame, "taczgore/blood_splat_").size());
        assertEquals(4, drawn(frame, "taczgore/blood_pool").size());
        assertEquals(4, drawn(frame, "taczgore/blood_decal_").size());
        MultiBufferSource.Vertex pool = drawn(frame, "taczgore/blood_pool").get(0);
        // The pool's block is at y 0, so its top is at y 1; the quad must sit about 0.015 above
        // it.
        assertEquals(1.0 + 0.015, pool.y(), 0.02, "lying on the floor");
        assertEquals(150, pool.r());
    }

    @Test
    void decalsAndSplatsLieOnTheirFaceAndADecalGrowsOverItsFirstEightTicks() {
        ServerLevel server = GoreWorld.connected(4);
        ClientLevel client = server.client();
        BloodDecalBlock.place(server, new BlockPos(2, 0, -2), Direction.UP, new Vec3(2.8, 1, -1.3), false, 150, 20, 20);
        BloodSplatEntity.place(server, new BlockPos(-2, 0, 1), Direction.UP, new Vec3(-1.5, 1, 1.5), false, 150, 20, 20);
        float scale = ((BloodDecalBlockEntity) client.m_7702_(new BlockPos(2, 1, -2))).getScale();

        List<MultiBufferSource.Vertex> decal = drawn(frame(client), "blood_decal_");
        // 0.002 above the floor block's top, within 1e-4, so a decal drawn on a side face would
        // fail.
        for (MultiBufferSource.Vertex v : decal) assertEquals(1.002, v.y(), 1e-4, "on the floor, not beside it");
        // The quad's centre is the hit point (2.8, -1.3), not the block's centre (2.5, -1.5).
        assertEquals(2.8, decal.stream().mapToDouble(MultiBufferSource.Vertex::x).average().orElseThrow(), 1e-4, "under the hit");
        assertEquals(-1.3, decal.stream().mapToDouble(MultiBufferSource.Vertex::z).average().orElseThrow(), 1e-4);
        // Right after placing, the edge is 0.75 times getScale; eight client ticks later it equals
        // getScale.
        assertEquals(0.75 * scale, side(decal), 1e-4, "a new decal starts at three quarters");
        for (int i = 0; i < 8; i++) client.tick();
        assertEquals(scale, side(drawn(frame(client), "blood_decal_")), 1e-4);

        double splatY = GoreWorld.all(client, BloodSplatEntity.class).get(0).m_20186_();
        // Every splat vertex must be more than 0.001 above the splat entity's own y.
        for (MultiBufferSource.Vertex v : drawn(frame(client), "blood_splat_")) assertTrue(v.y() > splatY + 0.001, "lifted off the floor");
    }

    /**
     * Length of the edge from vertex 0 to vertex 1 in the XZ plane, which does not depend on how
     * the quad is turned about y.
     */
    private static double side(List<MultiBufferSource.Vertex> quad) {
        return Math.hypot(quad.get(1).x() - quad.get(0).x(), quad.get(1).z() - quad.get(0).z());
    }

    @Test
    void splatPoolAndDecalDryAndFadeWithAge() {
        ServerLevel server = GoreWorld.connected(4);
        ClientLevel client = server.client();
        // Both carry the colour 200, 100, 100; after 300 client ticks, the splat's alpha must have
        // fallen from 255 to 127.
        server.m_7967_(new BloodSplatEntity(server, 0.5, 1.02, 0.5, Direction.UP, 200, 100, 100, 0.5F, 0, 0, false, 400));
        server.m_7967_(new BloodPoolEntity(server, 2.5, 1.02, 2.5, 200, 100, 100, 1.0F, 400));
        BloodDecalBlock.place(server, new BlockPos(-2, 0, -2), Direction.UP, new Vec3(-1.5, 1, -1.5), false, 200, 100, 100);

        Map<RenderType, List<MultiBufferSource.Vertex>> fresh = frame(client);
        for (int i = 0; i < 300; i++) client.tick();
        Map<RenderType, List<MultiBufferSource.Vertex>> old = frame(client);

        MultiBufferSource.Vertex splat0 = drawn(fresh, "blood_splat_").get(0), splat1 = drawn(old, "blood_splat_").get(0);
        assertEquals(255, splat0.a());
        // Fresh splat red is 200 scaled by 0.72F and truncated: 144.
        assertEquals((int) (200 * 0.72F), splat0.r());
        assertEquals(127, splat1.a(), "a quarter of its life left");
        // Compares blue-to-red ratios as doubles, because integer division would round both ratios
        // to zero here.
        assertTrue(splat1.b() * 1.0 / splat1.r() < splat0.b() * 1.0 / splat0.r(), "drying darkens blue faster than red");

        MultiBufferSource.Vertex pool0 = drawn(fresh, "blood_pool").get(0), pool1 = drawn(old, "blood_pool").get(0);
        // 0.92F × 255, truncated, gives 234.
        assertEquals((int) (0.92F * 255), pool0.a());
        assertTrue(pool1.a() < pool0.a() && pool1.g() < pool0.g());

        // The decal is checked only after 450 ticks in all, against the fresh frame taken before
        // any tick.
        for (int i = 0; i < 150; i++) client.tick();
        MultiBufferSource.Vertex decal0 = drawn(fresh, "blood_decal_").get(0), decal1 = drawn(frame(client), "blood_decal_").get(0);
        assertEquals(255, decal0.a());
        assertTrue(decal1.a() < 255 && decal1.g() < decal0.g());
    }
}
