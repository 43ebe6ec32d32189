/*
 * Checks the footprints, BloodSplatEntity variant 9, that a mob leaves after stepping in blood. A
 * walker is a zombie placed at the centre of the blood and set up once; walk moves it a fixed step
 * in x before each level tick and then collects every variant-9 splat in the level. A pool or a
 * non-smear splat stains the feet with its colour, the prints fall to either side of the path and
 * stop once the feet dry, and a smear or a mob standing still leaves none.
 */
package com.jalnevia.taczgore;

import static com.jalnevia.taczgore.GoreWorld.all;
import static com.jalnevia.taczgore.GoreWorld.floor;
import static com.jalnevia.taczgore.GoreWorld.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FootprintTest {
    /** Walks the mob east by {@code step} a tick and returns the footprints (variant 9) left behind. */
    private static List<BloodSplatEntity> walk(ServerLevel level, Mob mob, double step, int ticks) {
        // Position is set directly before each tick, so with a step of 0 the mob never changes
        // place.
        for (int t = 0; t < ticks; t++) {
            mob.m_6034_(mob.m_20185_() + step, mob.m_20186_(), mob.m_20189_());
            level.tick();
        }
        // Returns every print in the level so far, not only those from this call, so comparing the
        // sizes from two calls gives the prints made in between.
        return all(level, BloodSplatEntity.class).stream().filter(s -> s.getVariant() == 9).toList();
    }

    /**
     * A zombie at (0.5, 1, 0.5), on the blood each test places, with the two settings every walk
     * uses.
     */
    private static Mob walker(ServerLevel level) {
        Mob mob = mob(level, EntityType.f_20501_, 0.5, 1, 0.5);
        mob.m_6853_(true);
        mob.m_146922_(-90);
        return mob;
    }

    @Test
    void walkingOutOfAPoolLeavesAlternatingPrintsInItsColourUntilTheFeetDry() {
        ServerLevel level = floor(12);
        // Pool colour 90, 140, 30, centred under the walker's start.
        BloodPoolEntity.place(level, new BlockPos(0, 0, 0), new Vec3(0.5, 1, 0.5), 90, 140, 30);
        Mob mob = walker(level);

        List<BloodSplatEntity> prints = walk(level, mob, 0.1, 30);
        // 30 moving ticks at one print per sixth tick give up to five prints; the test asks for at
        // least four.
        assertTrue(prints.size() >= 4, "a print every sixth moving tick");
        assertTrue(prints.stream().allMatch(p -> p.getBloodR() == 90 && p.getBloodG() == 140 && p.getBloodB() == 30));
        // Each print sits 0.18 from the path line at z 0.5, some on each side, lying on the floor
        // facing UP.
        for (BloodSplatEntity p : prints) assertEquals(0.18, Math.abs(p.m_20189_() - 0.5), 1e-9, "a foot to either side");
        assertTrue(prints.stream().anyMatch(p -> p.m_20189_() > 0.5) && prints.stream().anyMatch(p -> p.m_20189_() < 0.5));
        assertEquals(Direction.UP, prints.get(0).m_6350_());

        // The next 40 ticks may still print while the feet dry; the 40 after that must add
        // nothing.
        int afterWalk = walk(level, mob, 0.1, 40).size();
        assertEquals(afterWalk, walk(level, mob, 0.1, 40).size(), "no prints once the feet are dry");
    }

    @Test
    void aSplatStainsTheFeetButASmearDoesNot() {
        ServerLevel level = floor(12);
        // The true flag makes this a smear, which must leave no prints.
        BloodSplatEntity.place(level, new BlockPos(0, 0, 0), Direction.UP, new Vec3(0.5, 1, 0.5), true, 10, 20, 30);
        assertTrue(walk(level, walker(level), 0.1, 20).isEmpty(), "a smear leaves the feet clean");

        ServerLevel other = floor(12);
        // A non-smear splat of the same colour must yield prints that take its red and blue.
        BloodSplatEntity.place(other, new BlockPos(0, 0, 0), Direction.UP, new Vec3(0.5, 1, 0.5), false, 10, 20, 30);
        List<BloodSplatEntity> prints = walk(other, walker(other), 0.1, 20);
        assertTrue(!prints.isEmpty() && prints.stream().allMatch(p -> p.getBloodR() == 10 && p.getBloodB() == 30));
    }

    @Test
    void aMobStandingStillInBloodLeavesNoPrints() {
        ServerLevel level = floor(12);
        BloodPoolEntity.place(level, new BlockPos(0, 0, 0), new Vec3(0.5, 1, 0.5), 90, 140, 30);
        // A step of 0 over 40 ticks: blood underfoot but no movement, so no prints.
        assertTrue(walk(level, walker(level), 0, 40).isEmpty());
    }
}
