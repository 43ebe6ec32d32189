package com.jalnevia.taczgore.gore;

/**
 * One recorded bullet wound.
 *
 * <p>Position is stored as an offset from the entity's position rather than in world
 * coordinates.</p>
 */
public record BulletWound(
        BodyRegion region,
        float severity,
        long gameTime,
        float lx,
        float ly,
        float lz,
        /** Body yaw at the moment of impact, degrees. */
        float shotYaw
) {
}
