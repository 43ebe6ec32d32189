package com.jalnevia.taczgore.client;

import com.jalnevia.taczgore.gore.BulletWound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-local cache of bullet wounds keyed by entity id. Wounds expire after
 * {@link #LIFETIME_TICKS} game-ticks and each entity keeps at most {@link #CAP}.
 */
public final class WoundGallery {

    /** ~5 minutes at 20 tps. */
    private static final long LIFETIME_TICKS = 6000L;
    /** Hard cap per entity to bound any single mob's wound count. */
    private static final int CAP = 24;

    private static final Map<Integer, List<BulletWound>> WOUNDS = new ConcurrentHashMap<>();

    private WoundGallery() {}

    /**
     * Add a wound for {@code entityId}. If it has the same (gameTime, lx, ly, lz) as the
     * most recently recorded wound, the duplicate is dropped. The oldest wounds are
     * evicted beyond {@link #CAP}.
     */
    public static void note(int entityId, BulletWound wound) {
        List<BulletWound> list = WOUNDS.computeIfAbsent(entityId, k -> new ArrayList<>());
        // Only the last wound is compared, so an equal wound recorded earlier and followed by
        // another is added again.
        if (!list.isEmpty()) {
            BulletWound last = list.get(list.size() - 1);
            if (last.gameTime() == wound.gameTime()
                    && last.lx() == wound.lx()
                    && last.ly() == wound.ly()
                    && last.lz() == wound.lz()) {
                return;
            }
        }
        list.add(wound);
        // Insertion order stands for age: adding a 25th wound removes index 0, the earliest noted.
        while (list.size() > CAP) {
            list.remove(0);
        }
    }

    /**
     * Returns a snapshot of the non-expired wounds for {@code entityId} (empty if none),
     * dropping expired ones and the entity's entry once it has no wounds left.
     */
    public static List<BulletWound> forEntity(int entityId, long currentGameTime) {
        List<BulletWound> list = WOUNDS.get(entityId);
        if (list == null) return Collections.emptyList();
        // A wound noted at tick 1000 survives through tick 7000 (a difference of 6000 is not above
        // the limit) and is dropped at 7001.
        list.removeIf(w -> currentGameTime - w.gameTime() > LIFETIME_TICKS);
        if (list.isEmpty()) {
            WOUNDS.remove(entityId);
            return Collections.emptyList();
        }
        // Callers get an immutable copy, so later note or expiry calls don't change a list they
        // hold.
        return List.copyOf(list);
    }

    /** Drop the wound cache for an entity. */
    public static void forget(int entityId) {
        WOUNDS.remove(entityId);
    }
}
