/*
 * Tests the client-side skin damage. Wounds noted for a mob make a frame draw its model again with
 * a painted torn texture, plus one decal quad per wound. WoundUV turns a hit point on a humanoid
 * model into texture coordinates, and RandomSkin picks a variant texture for each entity.
 * GoreSkinPainter caches painted textures, repaints them when the wound list changes and loses
 * them on reload. All tests share the client set up once in start, which adds a resource pack
 * holding variant textures.
 */
package com.jalnevia.taczgore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.client.BloodTone;
import com.jalnevia.taczgore.client.GoreSkinPainter;
import com.jalnevia.taczgore.client.RandomSkin;
import com.jalnevia.taczgore.client.WoundGallery;
import com.jalnevia.taczgore.client.WoundUV;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.BulletWound;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.ZombieVillager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinWoundTest {
    @TempDir
    static Path pack;

    private static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
    private static final ResourceLocation VILLAGER = new ResourceLocation("minecraft", "textures/entity/zombie_villager/zombie_villager.png");
    private static final HumanoidModel<Mob> MODEL = new HumanoidModel<>();

    @BeforeAll
    static void start() throws Exception {
        GoreWorld.start();
        Path folder = Files.createDirectories(pack.resolve("assets/minecraft/optifine/random/entity/zombie_villager"));
        // Reads from the test classpath; if the resource is missing, getResource gives null and
        // toURI throws.
        byte[] png = Files.readAllBytes(Path.of(SkinWoundTest.class.getResource("/assets/minecraft/textures/entity/zombie/zombie.png").toURI()));
        // Every file is a copy of the same PNG and only the names differ: the picker must take the
        // numbered 2 and 3 and skip the _e, _s and _hat files, while ../witch2.png lands one
        // folder up, in random/entity.
        for (String name : List.of("zombie_villager2.png", "zombie_villager3.png", "zombie_villager2_e.png", "zombie_villager3_s.png",
                "zombie_villager_hat.png", "../witch2.png"))
            Files.write(folder.resolve(name), png);
        Minecraft.m_91087_().m_91098_().addPack(pack);
    }

    /**
     * Adds the new mob to the level, so frames of that level draw it.
     */
    private static Mob zombie(ClientLevel level) {
        Mob mob = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Throws ClassCastException if the texture registered under that location is not a
     * DynamicTexture; the pixel comes back as the image stores it, with alpha in the top byte.
     */
    private static int pixel(ResourceLocation texture, int x, int y) {
        return ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(texture)).m_117991_().m_84985_(x, y);
    }

    @Test
    void aBodyWoundIsPaintedOnTheBodyAndDrawnWithItsDecal() {
        ClientLevel level = new ClientLevel();
        Mob mob = zombie(level);
        WoundGallery.note(mob.m_19879_(), new BulletWound(BodyRegion.TORSO, 0.8F, 0, 0F, 1.1F, 0.3F, 0F));
        WoundGallery.note(mob.m_19879_(), new BulletWound(BodyRegion.HEAD, 0.5F, 0, 0F, 1.7F, 0.3F, 0F));

        Map<RenderType, List<MultiBufferSource.Vertex>> frame = RenderTest.frame(level);

        ResourceLocation torn = new ResourceLocation("taczgore", "dynamic/torn_" + mob.m_19879_());
        // 144 vertices, that is 36 quads, carry the torn texture, which is named after the mob's
        // id.
        assertEquals(144, RenderTest.drawn(frame, torn.toString()).size(), "the model drawn again with the torn skin");
        assertEquals(8, RenderTest.drawn(frame, "taczgore:dynamic/blood_decal").size(), "one decal quad per wound");
        // The expected colour of unwounded skin, in the format pixel returns, fully opaque.
        int skin = 0xFF000000 | 60 << 16 | 110 << 8 | 70;
        int changed = 0;
        for (int x = 20; x < 28; x++) for (int y = 20; y < 30; y++) if (pixel(torn, x, y) != skin) changed++;
        // More than four of the 80 pixels in x 20–27, y 20–29 must differ from the bare skin.
        assertTrue(changed > 4, "pixels torn on the body's front");
        assertEquals(skin, pixel(torn, 52, 60), "far from any wound");
        // >>> 24 reads the alpha byte unsigned, so opaque reads as 255 rather than as a negative
        // number.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) assertEquals(0xFF, pixel(torn, x, y) >>> 24, "stains blend, they cut no holes");
    }

    @Test
    void woundUvFindsTheHitCubeMarchesInFromOutsideAndReadsMirroredCubes() {
        Mob mob = zombie(new ClientLevel());
        // Indices 1 and 2 of the result are compared as u and v fractions of a 64-pixel sheet.
        float[] front = WoundUV.locate(MODEL, mob, 0F, 1.1F, 0.1F, 0F, 0F);
        assertEquals(24F / 64, front[1], 1F / 64, "the middle of the body's front");
        // Worked example: (1.501 − 1.1) × 16 = 6.416 pixels below row 20, so v = 26.416 / 64 ≈
        // 0.4128.
        assertEquals((20F + (1.501F - 1.1F) * 16) / 64, front[2], 1e-4, "6.4 pixels down the body");

        // A point at x 0.6, z 0.6 lies off the body's centre, yet a result must still come back
        // and fall inside u 16–40 and v 16–32 of the sheet.
        float[] marched = WoundUV.locate(MODEL, mob, 0.6F, 1.1F, 0.6F, 0F, 0F);
        assertNotNull(marched);
        assertTrue(marched[1] >= 16F / 64 && marched[1] <= 40F / 64 && marched[2] >= 16F / 64 && marched[2] <= 32F / 64,
                "on the body texture");

        float[] right = WoundUV.locate(MODEL, mob, -0.33F, 0.4F, 0F, 0F, 0F);
        float[] left = WoundUV.locate(MODEL, mob, 0.33F, 0.4F, 0F, 0F, 0F);
        // Points mirrored across x = 0 at leg height must give the same u and v.
        assertEquals(right[1], left[1], 1e-5, "the mirrored left leg's outside reads the same strip as the right leg's");
        assertEquals(right[2], left[2], 1e-5);
    }

    @Test
    void randomSkinPicksAStableVariantAndSkipsOverlays() {
        ClientLevel level = new ClientLevel();
        Set<String> picked = new HashSet<>();
        // Thirty UUIDs (0, i) are tried, and each pick is repeated and must not change.
        for (int i = 0; i < 30; i++) {
            ZombieVillager villager = EntityType.f_20530_.m_20615_(level);
            villager.setUUID(new UUID(0, i));
            ResourceLocation pick = RandomSkin.pick(villager, VILLAGER);
            assertEquals(pick, RandomSkin.pick(villager, VILLAGER));
            picked.add(pick.m_135815_());
        }
        // Only the base texture and variants 2 and 3 may appear, so the suffixed and _hat files
        // are never picked.
        assertEquals(Set.of(VILLAGER.m_135815_(), "optifine/random/entity/zombie_villager/zombie_villager2.png",
                "optifine/random/entity/zombie_villager/zombie_villager3.png"), picked, "numbered variants only");
        ResourceLocation witch = new ResourceLocation("minecraft", "textures/entity/witch.png");
        Set<String> witches = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            Mob mob = zombie(level);
            mob.setUUID(new UUID(1, i));
            witches.add(RandomSkin.pick(mob, witch).m_135815_());
        }
        // A texture directly under textures/entity has its variants looked up in random/entity
        // itself, where ../witch2.png was written.
        assertEquals(Set.of(witch.m_135815_(), "optifine/random/entity/witch2.png"), witches, "a texture right under textures/entity");
        ResourceLocation other = new ResourceLocation("minecraft", "textures/misc/pumpkinblur.png");
        // A texture outside textures/entity comes back as the very same object.
        assertSame(other, RandomSkin.pick(zombie(level), other));
    }

    @Test
    void thePainterKeepsItsTextureUntilTheWoundsChangeAndAReloadEmptiesBothCaches() {
        ClientLevel level = new ClientLevel();
        Mob mob = zombie(level);
        List<BulletWound> one = List.of(new BulletWound(BodyRegion.TORSO, 0.8F, 0, 0F, 1.1F, 0.3F, 0F));
        ResourceLocation downloaded = new ResourceLocation("minecraft", "skins/downloaded");
        assertEquals(downloaded, GoreSkinPainter.damaged(downloaded, one, mob.m_19879_(), 0, BloodTone.RED, MODEL, mob, 0),
                "a skin that is no resource is drawn as it is");
        ResourceLocation torn = GoreSkinPainter.damaged(ZOMBIE, one, mob.m_19879_(), 0, BloodTone.RED, MODEL, mob, 0);
        DynamicTexture first = (DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(torn);
        assertEquals(torn, GoreSkinPainter.damaged(ZOMBIE, one, mob.m_19879_(), 0, BloodTone.RED, MODEL, mob, 0));
        // Same wounds give the same location and the same DynamicTexture object, so the cached
        // image is reused.
        assertSame(first, Minecraft.m_91087_().m_91097_().m_118506_(torn), "not painted again");

        List<BulletWound> two = List.of(one.get(0), new BulletWound(BodyRegion.HEAD, 0.5F, 5, 0F, 1.7F, 0.3F, 0F));
        GoreSkinPainter.damaged(ZOMBIE, two, mob.m_19879_(), 5, BloodTone.RED, MODEL, mob, 0);
        DynamicTexture second = (DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(torn);
        // A changed wound list registers a new texture under the same location and closes the old
        // one.
        assertNotSame(first, second);
        assertTrue(first.isClosed());

        IntegratedServer server = new IntegratedServer(List.of());
        // Starting the integrated server closes the second texture, which the message ties to the
        // reload listener; painting afterwards registers an open texture again.
        server.start();
        assertTrue(second.isClosed(), "the reload listener dropped the painted skins");
        GoreSkinPainter.damaged(ZOMBIE, two, mob.m_19879_(), 5, BloodTone.RED, MODEL, mob, 0);
        assertFalse(((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(torn)).isClosed());
        assertNotEquals(first, second);
    }
}
