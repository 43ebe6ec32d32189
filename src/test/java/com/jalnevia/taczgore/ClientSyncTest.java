/*
 * Checks that gore data made on the server reaches the client and behaves as the mod's types
 * define. It covers a bullet wound reaching WoundGallery, the gallery's limits, the spawn data of
 * gibs, splats and pools with their fallbacks, and decal blocks placed, refused, timed out, saved
 * and dropped with their support. GoreWorld supplies connected levels for tests that read the
 * client and floor levels for the rest.
 */
package com.jalnevia.taczgore;

import static com.jalnevia.taczgore.GoreWorld.connected;
import static com.jalnevia.taczgore.GoreWorld.floor;
import static com.jalnevia.taczgore.GoreWorld.mob;
import static com.jalnevia.taczgore.GoreWorld.shoot;
import static com.jalnevia.taczgore.GoreWorld.stone;
import static com.jalnevia.taczgore.GoreWorld.tickBoth;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.block.BloodDecalBlock;
import com.jalnevia.taczgore.block.BloodDecalBlockEntity;
import com.jalnevia.taczgore.block.ModBlocks;
import com.jalnevia.taczgore.client.WoundGallery;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;
import com.jalnevia.taczgore.entity.GibChunkEntity;
import com.jalnevia.taczgore.entity.ModEntityTypes;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.BulletWound;
import com.jalnevia.taczgore.gore.WoundBook;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ClientSyncTest {
    @Test
    void aWoundReachesTheClientThroughTheChannel() {
        ServerLevel level = connected(8);
        Mob zombie = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);
        // The single head hit of 12 is the only wound, so get(0) is it. The client's list, read at
        // the client level's m_46467_() time, must equal the whole server list.
        shoot(zombie, 12, true);

        BulletWound sent = WoundBook.forEntity(zombie).get(0);
        List<BulletWound> got = WoundGallery.forEntity(zombie.m_19879_(), level.client().m_46467_());
        assertEquals(List.of(sent), got);
        assertEquals(BodyRegion.HEAD, got.get(0).region());
    }

    @Test
    void galleryDropsDuplicatesKeeps24AndForgetsAfter6000Ticks() {
        // Both notes share time 1000 and place (0.1, 1.0, 0.2) but differ in region, severity and
        // yaw; the gallery keeps only the first.
        BulletWound wound = new BulletWound(BodyRegion.TORSO, 0.5F, 1000, 0.1F, 1.0F, 0.2F, 0);
        WoundGallery.note(-1, wound);
        WoundGallery.note(-1, new BulletWound(BodyRegion.LIMB, 0.9F, 1000, 0.1F, 1.0F, 0.2F, 45));
        assertEquals(List.of(wound), WoundGallery.forEntity(-1, 1000), "same time and place is the same wound");

        // Thirty wounds at times 2000 to 2029, read at 2100, leave 24. Times 2000 to 2005 are
        // dropped, so the oldest-first list starts at 2006.
        for (int i = 0; i < 30; i++) WoundGallery.note(-2, new BulletWound(BodyRegion.LIMB, 0.1F, 2000 + i, 0, 0, 0, 0));
        List<BulletWound> kept = WoundGallery.forEntity(-2, 2100);
        assertEquals(24, kept.size());
        assertEquals(2006, kept.get(0).gameTime(), "the oldest six went");

        // The wound noted at 1000 is 6000 ticks old at 7000 and still kept, and it is gone at
        // 7001.
        assertEquals(1, WoundGallery.forEntity(-1, 7000).size());
        assertTrue(WoundGallery.forEntity(-1, 7001).isEmpty());
    }

    @Test
    void gibSplatAndPoolReachTheClientWithTheirSpawnData() {
        ServerLevel level = connected(8);
        // Each argument is matched by a getter on the client copy. For the gib: the six colour
        // ints, seed 99 and kind BONE. For the splat: colour 1, 2, 3, rotation 90, variant 4, max
        // life 321, face EAST and smear true. For the pool: colour 7, 8, 9.
        level.m_7967_(new GibChunkEntity(level, 0.5, 3, 0.5, 0.1, 0.2, 0.3, 10, 20, 30, 40, 50, 60, 0.3F, 99, GibChunkEntity.Kind.BONE));
        level.m_7967_(new BloodSplatEntity(level, 0.5, 1.02, 0.5, Direction.EAST, 1, 2, 3, 0.45F, 90, 4, true, 321));
        level.m_7967_(new BloodPoolEntity(level, 0.5, 1.02, 0.5, 7, 8, 9, 1.1F, 1234));
        ClientLevel client = level.client();

        GibChunkEntity gib = GoreWorld.all(client, GibChunkEntity.class).get(0);
        assertEquals(List.of(10, 20, 30, 40, 50, 60, 99), List.of(gib.getR(), gib.getG(), gib.getB(), gib.getBloodR(),
                gib.getBloodG(), gib.getBloodB(), gib.getSeed()));
        assertEquals(GibChunkEntity.Kind.BONE, gib.getKind());
        assertEquals(new Vec3(0.5, 3, 0.5).toString(), gib.m_20182_().toString());
        BloodSplatEntity splat = GoreWorld.all(client, BloodSplatEntity.class).get(0);
        assertEquals(List.of(1, 2, 3, 90, 4, 321), List.of(splat.getBloodR(), splat.getBloodG(), splat.getBloodB(),
                splat.getRotation(), splat.getVariant(), splat.getMaxLife()));
        assertEquals(Direction.EAST, splat.m_6350_());
        assertTrue(splat.isSmear());
        BloodPoolEntity pool = GoreWorld.all(client, BloodPoolEntity.class).get(0);
        assertEquals(List.of(7, 8, 9), List.of(pool.getBloodR(), pool.getBloodG(), pool.getBloodB()));

        GoreWorld.all(level, BloodPoolEntity.class).get(0).m_146870_();
        tickBoth(level, 1);
        assertTrue(GoreWorld.all(client, BloodPoolEntity.class).isEmpty(), "a discarded entity leaves the client too");
    }

    @Test
    void shortOrBadSpawnDataFallsBackAsTheEntitiesSay() {
        ServerLevel level = floor(1);
        FriendlyByteBuf noKind = new FriendlyByteBuf(Unpooled.buffer());
        // Six ints 100 to 105 come first, so the sixth lands in bloodB. Then come float 0.4, int
        // 5, byte 9 for the state, and ints 3, 200 and 40; the kind ends up MEAT.
        for (int i = 0; i < 6; i++) noKind.writeInt(100 + i);
        noKind.writeFloat(0.4F).writeInt(5).writeByte(9).writeInt(3).writeInt(200).writeInt(40);
        GibChunkEntity gib = (GibChunkEntity) ModEntityTypes.GIB_CHUNK.get().m_20615_(level);
        gib.readSpawnData(noKind);
        assertEquals(GibChunkEntity.Kind.MEAT, gib.getKind());
        assertEquals(GibChunkEntity.State.FLYING, gib.getState(), "state 9 does not exist");
        assertEquals(105, gib.getBloodB());

        BloodSplatEntity splat = (BloodSplatEntity) ModEntityTypes.BLOOD_SPLAT.get().m_20615_(level);
        // The buffer holds only a byte and one int. The int is read as bloodR, and the face, read
        // later, finds nothing.
        splat.readSpawnData(new FriendlyByteBuf(Unpooled.buffer().writeByte(-3).writeInt(77)));
        assertEquals(Direction.UP, splat.m_6350_(), "the buffer ran out, so the direction falls back");
        assertEquals(77, splat.getBloodR());

        BloodPoolEntity pool = (BloodPoolEntity) ModEntityTypes.BLOOD_POOL.get().m_20615_(level);
        // With only 1 and 2 written, red and green take those values and blue falls back to 6.
        pool.readSpawnData(new FriendlyByteBuf(Unpooled.buffer().writeInt(1).writeInt(2)));
        assertEquals(List.of(1, 2, 6), List.of(pool.getBloodR(), pool.getBloodG(), pool.getBloodB()));
    }

    @Test
    void aDecalIsPlacedWithItsLookOnBothSidesThenGoesAfterItsLife() {
        ServerLevel level = connected(8);
        // The hit is 0.3 from the face centre on both in-face axes: z 0.2 against 0.5 and y 1.8
        // against 1.5. So the size of U is 0.3, whichever axis and sign U takes.
        stone(level, 2, 1, 0);
        assertTrue(BloodDecalBlock.place(level, new BlockPos(2, 1, 0), Direction.WEST, new Vec3(1.99, 1.8, 0.2), false, 40, 200, 90));

        BlockPos cell = new BlockPos(1, 1, 0);
        BloodDecalBlockEntity server = (BloodDecalBlockEntity) level.m_7702_(cell);
        BloodDecalBlockEntity client = assertInstanceOf(BloodDecalBlockEntity.class, level.client().m_7702_(cell));
        assertEquals(Direction.WEST, level.client().m_8055_(cell).m_61143_(BloodDecalBlock.FACING));
        assertEquals(List.of(40, 200, 90), List.of(client.getBloodR(), client.getBloodG(), client.getBloodB()));
        assertEquals(server.getOffsetU(), client.getOffsetU());
        assertEquals(server.getOffsetV(), client.getOffsetV());
        assertEquals(0.3F, Math.abs(server.getOffsetU()), 1e-6);
        assertEquals(server.getLife(), client.getLife());

        // After getLife() - 1 ticks of both levels the decal is still there, and one more tick
        // turns the cell to air, so a decal lasts exactly its life in ticks.
        tickBoth(level, server.getLife() - 1);
        assertTrue(level.m_7702_(cell) != null && level.client().m_7702_(cell) != null);
        tickBoth(level, 1);
        assertTrue(level.m_8055_(cell).m_60795_() && level.client().m_8055_(cell).m_60795_());
    }

    @Test
    void decalsAreRefusedWhenOccupiedUnsupportedOrCrowded() {
        ServerLevel level = floor(8);
        stone(level, 0, 1, 0);
        // Each call gives the support and face UP, so the cell is the block above it: (0, 1, 0)
        // holds the stone set just before, and the support (0, 5, 0) is air.
        assertFalse(BloodDecalBlock.place(level, new BlockPos(0, 0, 0), Direction.UP, new Vec3(0.5, 1, 0.5), false), "cell holds stone");
        assertFalse(BloodDecalBlock.place(level, new BlockPos(0, 5, 0), Direction.UP, new Vec3(0.5, 6, 0.5), false), "air is no support");

        // Decals fill the eight cells around (4, 1, 4), skipping the centre. The centre is then
        // refused while (-4, 1, -4) is accepted, so the refusal depends only on nearby decals.
        for (int x = 3; x <= 5; x++)
            for (int z = 3; z <= 5; z++)
                if (x != 4 || z != 4) BloodDecalBlock.place(level, new BlockPos(x, 0, z), Direction.UP, new Vec3(x + 0.5, 1, z + 0.5), false);
        assertFalse(BloodDecalBlock.place(level, new BlockPos(4, 0, 4), Direction.UP, new Vec3(4.5, 1, 4.5), false),
                "eight decals around the cell");
        assertTrue(BloodDecalBlock.place(level, new BlockPos(-4, 0, -4), Direction.UP, new Vec3(-3.5, 1, -3.5), false));
    }

    @Test
    void aDecalFallsWithItsSupportAndSurvivesSaveAndLoad() {
        ServerLevel level = floor(4);
        stone(level, 2, 1, 0);
        // Stone at (1, 2, 0) sits right above the cell (1, 1, 0) as a neighbour that is not the
        // support; true here asks for a smear.
        stone(level, 1, 2, 0);
        BloodDecalBlock.place(level, new BlockPos(2, 1, 0), Direction.WEST, new Vec3(1.9, 1.3, 0.7), true, 9, 8, 7);
        BlockPos cell = new BlockPos(1, 1, 0);
        BloodDecalBlockEntity decal = (BloodDecalBlockEntity) level.m_7702_(cell);
        level.tick();

        BloodDecalBlockEntity copy = new BloodDecalBlockEntity(cell, level.m_8055_(cell));
        // A new block entity for the same cell and state loads the saved tag through m_142466_.
        // Its colour, life, variant, rotation and V offset must match the original after its one
        // tick.
        copy.m_142466_(decal.save());
        assertEquals(List.of(9, 8, 7, decal.getLife(), decal.getVariant(), decal.getRotation()),
                List.of(copy.getBloodR(), copy.getBloodG(), copy.getBloodB(), copy.getLife(), copy.getVariant(), copy.getRotation()));
        assertEquals(decal.getOffsetV(), copy.getOffsetV());
        assertEquals(8, copy.getVariant(), "a smear");

        level.m_7731_(new BlockPos(1, 2, 0), Blocks.f_50016_.m_49966_(), 3);
        assertEquals(ModBlocks.BLOOD_DECAL.get(), level.m_8055_(cell).m_60734_(), "losing another neighbour changes nothing");
        level.m_7731_(new BlockPos(2, 1, 0), Blocks.f_50016_.m_49966_(), 3);
        assertTrue(level.m_8055_(cell).m_60795_());
        assertNull(level.m_7702_(cell));
    }
}
