/*
 * Tracks a short "bloody feet" window for each entity, keyed by UUID. The window starts when a
 * grounded living entity stands within reach of a blood pool or a non-footprint, non-smear splat.
 * While the window lasts, the entity leaves alternating left and right footprint decals as it
 * moves. onLivingTick runs only on server levels, refreshes or counts down the window, and calls
 * handleFootprint on moving ticks; handleFootprint applies a per-entity cooldown and places the
 * decal. Four static maps share this state and are cleared together when the window ends.
 */
package com.jalnevia.taczgore.effects;

import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stepping on a blood pool or splat leaves bloody foot-shapes behind you. They are
 * drawn as {@link BloodSplatEntity} decals.
 */
@Mod.EventBusSubscriber(modid = "taczgore")
public class FootprintHandler {

    /**
     * Holds the moving ticks still to skip before the next print. It is decremented only inside
     * handleFootprint, so standing still does not advance it.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();
    /**
     * Counts the prints placed; its parity picks the foot side and the direction of the 12-degree
     * tilt.
     */
    private static final Map<UUID, Integer> STEP_COUNTER = new HashMap<>();
    /**
     * Holds the ticks left in the bloody window. It is reset to BLOODY_DURATION_TICKS on every
     * tick the entity stands in blood.
     */
    private static final Map<UUID, Integer> BLOODY_FEET = new HashMap<>();
    private static final Map<UUID, int[]> BLOODY_COLOR = new HashMap<>();
    /**
     * 50 ticks gives 2.5 seconds of prints after the entity leaves the blood.
     */
    private static final int BLOODY_DURATION_TICKS = 50;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!GoreSettings.FOOTPRINTS_ENABLED.get()) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        LivingEntity living = event.getEntity();
        if (living.m_5833_() || !living.m_20096_()) return;

        UUID id = living.m_20148_();

        // Check if we're stepping on a blood pool or a non-smear splat (footprints themselves don't stain)
        AABB checkBox = new AABB(
                living.m_20185_() - 0.7, living.m_20186_() - 0.35, living.m_20189_() - 0.7,
                living.m_20185_() + 0.7, living.m_20186_() + 0.35, living.m_20189_() + 0.7);
        // The box reaches 0.7 horizontally and 0.35 vertically around the entity's position. A
        // pool wins over any splat, and only the first match in each list supplies the color.
        List<BloodPoolEntity> pools = level.m_45976_(BloodPoolEntity.class, checkBox);
        int[] freshColor = null;
        if (!pools.isEmpty()) {
            BloodPoolEntity pool = pools.get(0);
            freshColor = new int[]{pool.getBloodR(), pool.getBloodG(), pool.getBloodB()};
        }
        if (freshColor == null) {
            // handleFootprint spawns variant 9, so excluding it stops an entity's own prints from
            // refreshing its window forever.
            List<BloodSplatEntity> splats = level.m_6443_(BloodSplatEntity.class, checkBox, s -> !s.isSmear() && s.getVariant() != 9);
            if (!splats.isEmpty()) {
                BloodSplatEntity s = splats.get(0);
                freshColor = new int[]{s.getBloodR(), s.getBloodG(), s.getBloodB()};
            }
        }

        if (freshColor != null) {
            // Because this refresh happens every tick, the 50-tick countdown effectively starts
            // only once the entity steps off the blood.
            BLOODY_FEET.put(id, BLOODY_DURATION_TICKS);
            BLOODY_COLOR.put(id, freshColor);
        }

        Integer remaining = BLOODY_FEET.get(id);
        if (remaining == null) return;

        // Only leave footprints when actually moving
        double dx = living.m_20185_() - living.f_19790_;
        double dz = living.m_20189_() - living.f_19792_;
        // 0.0025 is 0.05 squared, so only horizontal movement of more than 0.05 blocks per tick
        // counts as walking.
        if (dx * dx + dz * dz > 0.0025) {
            handleFootprint(living, level, id);
        }

        // The window counts down on every tick, moving or not. At zero, all four maps drop the
        // entity, so the step parity and cooldown restart from scratch next time.
        remaining--;
        if (remaining <= 0) {
            BLOODY_FEET.remove(id);
            BLOODY_COLOR.remove(id);
            COOLDOWN.remove(id);
            STEP_COUNTER.remove(id);
        } else {
            BLOODY_FEET.put(id, remaining);
        }
    }

    private static void handleFootprint(LivingEntity entity, ServerLevel level, UUID id) {
        // Because this check runs before the cooldown check, the cooldown stays frozen while
        // decals are off instead of counting down.
        if (!GoreSettings.SPLAT_DECALS.get()) return;

        int cd = COOLDOWN.getOrDefault(id, 0);
        if (cd > 0) {
            COOLDOWN.put(id, cd - 1);
            return;
        }

        int[] col = BLOODY_COLOR.get(id);
        if (col == null) return;

        int steps = STEP_COUNTER.getOrDefault(id, 0) + 1;
        STEP_COUNTER.put(id, steps);

        double yawRad = Math.toRadians(entity.m_146908_());
        // Odd steps offset by -0.18 and even steps by +0.18 along (cos yaw, sin yaw). For example,
        // at yaw 0 the first print lands 0.18 blocks toward -x and the second 0.18 blocks toward
        // +x.
        double side = (steps % 2 == 0) ? 0.18 : -0.18;
        double x = entity.m_20185_() + Math.cos(yawRad) * side;
        double z = entity.m_20189_() + Math.sin(yawRad) * side;
        double y = entity.m_20186_();

        // Anchor right on the ground top face so the footprint sits flush.
        BlockPos feet = BlockPos.m_274561_(x, y - 0.1, z);
        // The height comes from the block that findSolidAnchor finds below the feet. Adding 1.008
        // places the decal just above that block's top face.
        feet = BloodSplatEntity.findSolidAnchor(level, feet, Direction.DOWN);
        y = feet.m_123342_() + 1.008;

        // The scale is 0.3 plus 0.06 times a draw from the level's m_213780_().
        float scale = 0.3f + level.m_213780_().m_188501_() * 0.06f;
        // The decal takes the truncated yaw tilted 12 degrees in opposite directions for alternate
        // feet.
        int rotation = (int) entity.m_146908_() + ((steps % 2 == 0) ? 12 : -12);
        int life = 300;
        int variant = 9;

        BloodSplatEntity splat = new BloodSplatEntity(level, x, y, z,
                Direction.UP,
                col[0], col[1], col[2],
                scale, rotation,
                variant, false, life);
        level.m_7967_(splat);

        int baseCd;
        // Falls back to 5, the config default, if reading the value throws; Math.max keeps at
        // least one skipped tick.
        try { baseCd = GoreSettings.FOOTPRINT_COOLDOWN.get(); } catch (Exception e) { baseCd = 5; }
        COOLDOWN.put(id, Math.max(1, baseCd));
    }
}
