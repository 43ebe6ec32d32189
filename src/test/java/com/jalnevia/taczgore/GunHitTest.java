/*
 * Drives the mod's gun-hit handling from start to finish in small test worlds: GoreWorld.shoot
 * applies the damage and posts the gun mod's hurt event, and its kill event when the hit is fatal,
 * after which the tests read back wounds, gibs, splats, pools, particles and sounds. Other tests
 * cover gib flight against a wall, gib caps per area and per tick, where splats may be placed, and
 * save/load of the three gore entities. A test that changes GoreSettings resets them in a finally
 * block, because the settings are shared across the test run.
 */
package com.jalnevia.taczgore;

import static com.jalnevia.taczgore.GoreWorld.all;
import static com.jalnevia.taczgore.GoreWorld.floor;
import static com.jalnevia.taczgore.GoreWorld.mob;
import static com.jalnevia.taczgore.GoreWorld.shoot;
import static com.jalnevia.taczgore.GoreWorld.stone;
import static com.jalnevia.taczgore.GoreWorld.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;
import com.jalnevia.taczgore.entity.GibChunkEntity;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.BulletWound;
import com.jalnevia.taczgore.gore.WoundBook;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

class GunHitTest {
    @Test
    void hitWoundsTheMobAndSpraysGibsParticlesAndASound() {
        ServerLevel level = floor(8);
        Mob zombie = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);

        shoot(zombie, 10, false);

        List<BulletWound> wounds = WoundBook.forEntity(zombie);
        assertEquals(1, wounds.size());
        // Severity here works out at 0.04 per damage point, so 10 damage gives 0.4 and 11 gives
        // 0.44.
        assertEquals(0.4F, wounds.get(0).severity());
        assertNotEquals(BodyRegion.HEAD, wounds.get(0).region());
        assertEquals(4, all(level, GibChunkEntity.class).size(), "10 damage at 4 per gib gives 2, doubled");
        Set<String> particles = level.particles.stream().map(p -> p.options().id()).collect(Collectors.toSet());
        // Exactly four distinct particle ids, one of them dust.
        assertTrue(particles.contains("minecraft:dust") && particles.size() == 4, particles.toString());
        assertEquals(1, level.sounds.size());
        assertEquals("taczgore", level.sounds.get(0).sound().m_11660_().m_135827_());
        assertTrue(all(level, BloodPoolEntity.class).isEmpty(), "a light hit leaves no pool");
    }

    @Test
    void killNotesAFullWoundAfterTheDeathForgotTheOthers() {
        ServerLevel level = floor(8);
        Mob zombie = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);
        shoot(zombie, 10, false);
        // The second hit is a headshot, so the book holds two wounds.
        shoot(zombie, 8, true);
        assertEquals(2, WoundBook.forEntity(zombie).size());

        // A plain hurt that bypasses the gun events finishes the zombie, and the death clears the
        // book.
        zombie.hurt(5);
        assertTrue(WoundBook.forEntity(zombie).isEmpty(), "death forgets the wounds");
        // A kill event arriving after the death must still record one wound at full severity.
        MinecraftForge.EVENT_BUS.post(new com.tacz.guns.api.event.common.EntityKillByGunEvent(null, zombie, null, 5, false));

        List<BulletWound> wounds = WoundBook.forEntity(zombie);
        assertEquals(1, wounds.size());
        assertEquals(1.0F, wounds.get(0).severity());
        assertEquals(1, all(level, BloodPoolEntity.class).size(), "every kill leaves a pool");
        // The pool must start at a scale of at least 0.6 × 1.26 = 0.756.
        assertTrue(all(level, BloodPoolEntity.class).get(0).getCurrentScale(0) >= 0.6F * 1.26F - 1e-4, "kill-sized pool");
        tick(level, 20);
        assertTrue(zombie.m_213877_());
    }

    @Test
    void meatGibThrownAtAWallSplatsSlidesDownWithSmearsAndRestsOnTheFloor() {
        ServerLevel level = floor(8);
        // A stone column at x 2 from y 1 to y 4 forms the wall.
        for (int y = 1; y <= 4; y++) stone(level, 2, y, 0);
        // A pool chance of 100 makes the stuck meat gib's pool certain.
        GoreSettings.POOL_CHANCE_PERCENT.set(100);
        try {
            // Starting at x 1.5 and moving +0.5 in x per tick, the gib reaches the wall face at x
            // 2 within two ticks.
            GibChunkEntity gib = new GibChunkEntity(level, 1.5, 2.5, 0.5, 0.5, 0.1, 0, 150, 20, 20, 0.2F, 0x1234, GibChunkEntity.Kind.MEAT);
            level.m_7967_(gib);

            tick(level, 2);
            assertEquals(GibChunkEntity.State.SLIDING, gib.getState());
            tick(level, 150);

            assertEquals(GibChunkEntity.State.STUCK, gib.getState());
            // Floor top 1.0, plus 0.1 (half the 0.2 size), plus 0.015, the same lift the splats
            // use.
            assertEquals(1.0 + 0.1 + 0.015, gib.m_20186_(), 1e-6, "flush on the floor");
            List<BloodSplatEntity> splats = all(level, BloodSplatEntity.class);
            assertTrue(splats.stream().anyMatch(s -> !s.isSmear() && s.m_6350_() == Direction.WEST), "a splat where it hit the wall");
            assertTrue(splats.stream().filter(s -> s.isSmear() && s.m_6350_() == Direction.WEST).count() > 5, "a smear trail down the wall");
            assertTrue(splats.stream().allMatch(s -> s.getBloodR() == 150 && s.getBloodG() == 20));
            assertEquals(1, all(level, BloodPoolEntity.class).size(), "a stuck meat gib pools at 100%");

            // A bone dropped just above the floor far from the wall; it must come to rest without
            // adding a pool.
            GibChunkEntity bone = new GibChunkEntity(level, -4.5, 1.3, -4.5, 0, -0.1, 0, 200, 200, 200, 0.2F, 7, GibChunkEntity.Kind.BONE);
            level.m_7967_(bone);
            tick(level, 10);
            assertEquals(GibChunkEntity.State.STUCK, bone.getState());
            assertEquals(1, all(level, BloodPoolEntity.class).size(), "bones neither splat nor pool where they rest");
        } finally {
            GoreSettings.POOL_CHANCE_PERCENT.set(45);
        }
    }

    @Test
    void gibsAreCappedPerAreaAndPerTick() {
        ServerLevel level = floor(8);
        Mob first = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);
        Mob second = mob(level, EntityType.f_20501_, 3.5, 1, 3.5);
        // At 100 health both zombies survive every shot here.
        first.m_21153_(100);
        second.m_21153_(100);

        shoot(first, 40, false);
        // 40 damage at 4 per gib gives 10, doubled to 20, and the per-tick cap cuts that to 12.
        assertEquals(12, all(level, GibChunkEntity.class).size(), "20 asked, 12 per tick");
        shoot(second, 10, false);
        assertEquals(12, all(level, GibChunkEntity.class).size(), "nothing more this tick");

        List<GibChunkEntity> firstBurst = all(level, GibChunkEntity.class);
        GoreSettings.GIB_MAX_ON_SCREEN.set(8);
        try {
            // Moving the game time on by one starts a new tick for the per-tick cap without
            // ticking any entity.
            level.setGameTime(level.m_46467_() + 1);
            // 20 damage asks for 10 gibs; with the area cap at 8 and 12 gibs present, each new one
            // evicts an old one, so 12 remain and only 2 of the first burst survive.
            shoot(second, 20, false);
            assertEquals(12, all(level, GibChunkEntity.class).size(), "past the area cap each new gib evicts an old one");
            assertEquals(2, firstBurst.stream().filter(g -> !g.m_213877_()).count());
        } finally {
            GoreSettings.GIB_MAX_ON_SCREEN.set(48);
        }
    }

    @Test
    void poolsNeedAHeavyHitAndSkeletonsGiveBonesAndNoPool() {
        ServerLevel level = floor(8);
        Mob zombie = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);
        zombie.m_21153_(100);
        // 11 damage (severity 0.44) pools nothing, 12 damage pools once, and a 5-damage headshot
        // at 0.2 + 0.25 = 0.45 adds nothing.
        shoot(zombie, 11, false);
        assertEquals(0, all(level, BloodPoolEntity.class).size(), "severity 0.44 and damage 11");
        shoot(zombie, 12, false);
        assertEquals(1, all(level, BloodPoolEntity.class).size(), "damage 12");
        shoot(zombie, 5, true);
        assertEquals(1, all(level, BloodPoolEntity.class).size(), "headshot 0.2 + 0.25 stays under 0.6");

        ServerLevel other = floor(8);
        // 20 damage gives 5 gibs doubled to 10, all of them bone, with no pool.
        Mob skeleton = mob(other, EntityType.f_20524_, 0.5, 1, 0.5);
        shoot(skeleton, 20, false);
        assertEquals(10, all(other, GibChunkEntity.class).size());
        assertTrue(all(other, GibChunkEntity.class).stream().allMatch(g -> g.getKind() == GibChunkEntity.Kind.BONE));
        assertTrue(all(other, BloodPoolEntity.class).isEmpty());
    }

    @Test
    void splatsAnchorOnTheFaceAndRespectCrowdingAndThePerTickCap() {
        ServerLevel level = floor(8);
        // A stone at x 3, y 1 gives a west-facing wall face at x 3.
        stone(level, 3, 1, 0);
        // Given the air above the floor, the anchor walks down to the floor and the impact is clamped onto its face.
        assertTrue(BloodSplatEntity.place(level, new BlockPos(0, 1, 0), Direction.UP, new Vec3(1.7, 1.3, 0.5), false, 200, 10, 10));
        BloodSplatEntity floorSplat = all(level, BloodSplatEntity.class).get(0);
        // The impact x of 1.7 is clamped to 0.98, inside the anchor's 0..1 face, and y sits just
        // above 1.015.
        assertEquals(0.98, floorSplat.m_20185_(), 1e-9);
        assertTrue(floorSplat.m_20186_() >= 1.015 && floorSplat.m_20186_() < 1.017);
        // On the wall the splat must sit at or in front of x 3 - 0.015.
        assertTrue(BloodSplatEntity.place(level, new BlockPos(3, 1, 0), Direction.WEST, new Vec3(2.9, 1.5, 0.5), false, 200, 10, 10));
        assertTrue(all(level, BloodSplatEntity.class).stream().anyMatch(s -> s.m_6350_() == Direction.WEST && s.m_20185_() < 3 - 0.015 + 1e-9));
        // From y 5 there is no solid block within three blocks down to anchor on, so placement
        // fails.
        assertFalse(BloodSplatEntity.place(level, new BlockPos(0, 5, 0), Direction.UP, new Vec3(0.5, 5.5, 0.5), false, 1, 1, 1),
                "nothing solid within three blocks");

        // A fresh tick, so the per-tick cap does not affect the crowding check.
        level.tick();
        // Eight splats fit on one spot, and the ninth is refused there.
        for (int i = 0; i < 8; i++)
            assertTrue(BloodSplatEntity.place(level, new BlockPos(-5, 0, -5), Direction.UP, new Vec3(-4.5, 1, -4.5), false, 1, 1, 1));
        assertFalse(BloodSplatEntity.place(level, new BlockPos(-5, 0, -5), Direction.UP, new Vec3(-4.5, 1, -4.5), false, 1, 1, 1),
                "eight splats within a block crowd the spot");
        assertTrue(BloodSplatEntity.place(level, new BlockPos(-5, 0, -5), Direction.UP, new Vec3(-4.5, 1, -4.5), true, 1, 1, 1),
                "smears ignore crowding");

        // Another fresh tick before testing the per-tick cap.
        level.tick();
        int placed = 0;
        // 20 spots in a 5-by-4 grid 3 apart, so none crowd another; the per-tick cap admits only
        // 16.
        for (int i = 0; i < 20; i++)
            if (BloodSplatEntity.place(level, new BlockPos(-7 + i % 5 * 3, 0, 4 + i / 5), Direction.UP,
                    new Vec3(-6.5 + i % 5 * 3, 1, 4.5 + (i / 5) * 3), false, 1, 1, 1)) placed++;
        assertEquals(16, placed);
        // After a tick, placement succeeds again.
        level.tick();
        assertTrue(BloodSplatEntity.place(level, new BlockPos(7, 0, 7), Direction.UP, new Vec3(7.5, 1, 7.5), false, 1, 1, 1));
    }

    @Test
    void gibSplatAndPoolSurviveSaveAndLoad() {
        // A small floor is enough, since only the save data is compared.
        ServerLevel level = floor(2);
        // This constructor takes a body colour and a separate blood colour, and all six must
        // survive the round trip.
        GibChunkEntity gib = new GibChunkEntity(level, 0.5, 3, 0.5, 0, 0, 0, 10, 20, 30, 40, 50, 60, 0.3F, 77, GibChunkEntity.Kind.BRAIN);
        BloodSplatEntity splat = new BloodSplatEntity(level, 0.5, 1.02, 0.5, Direction.NORTH, 1, 2, 3, 0.45F, 90, 4, true, 321);
        BloodPoolEntity pool = new BloodPoolEntity(level, 0.5, 1.02, 0.5, 7, 8, 9, 1.1F, 1234);
        // Five ticks each, so an age of 5 must come back after loading.
        for (int i = 0; i < 5; i++) { gib.m_8119_(); splat.m_8119_(); pool.m_8119_(); }

        // A blank entity of the same type, filled only from the first entity's save data.
        GibChunkEntity gib2 = (GibChunkEntity) gib.m_6095_().m_20615_(level);
        gib2.load(gib.save());
        assertEquals(List.of(10, 20, 30, 40, 50, 60, 77, 5, gib.getLifetime()),
                List.of(gib2.getR(), gib2.getG(), gib2.getB(), gib2.getBloodR(), gib2.getBloodG(), gib2.getBloodB(), gib2.getSeed(), gib2.getAge(), gib2.getLifetime()));
        assertEquals(GibChunkEntity.Kind.BRAIN, gib2.getKind());
        assertEquals(0.3F, gib2.getSize());

        BloodSplatEntity splat2 = (BloodSplatEntity) splat.m_6095_().m_20615_(level);
        splat2.load(splat.save());
        assertEquals(Direction.NORTH, splat2.m_6350_());
        assertEquals(List.of(1, 2, 3, 90, 4, 5, 321), List.of(splat2.getBloodR(), splat2.getBloodG(), splat2.getBloodB(),
                splat2.getRotation(), splat2.getVariant(), splat2.getAge(), splat2.getMaxLife()));
        assertTrue(splat2.isSmear());

        BloodPoolEntity pool2 = (BloodPoolEntity) pool.m_6095_().m_20615_(level);
        pool2.load(pool.save());
        assertEquals(List.of(7, 8, 9), List.of(pool2.getBloodR(), pool2.getBloodG(), pool2.getBloodB()));
        // The pool's current scale and life fraction must match the original exactly after
        // loading.
        assertEquals(pool.getCurrentScale(0), pool2.getCurrentScale(0));
        assertEquals(pool.getLifeFrac(), pool2.getLifeFrac());
    }
}
