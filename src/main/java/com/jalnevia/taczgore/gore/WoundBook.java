package com.jalnevia.taczgore.gore;

import com.jalnevia.taczgore.net.GoreWire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Remembers the wounds each entity has taken, keyed by the entity's UUID.
 */
public final class WoundBook {

    /** Per-entity cap; the oldest wounds are dropped first. */
    private static final int CAP_PER_ENTITY = 24;

    /** After this many game-ticks (5 minutes) a wound is forgotten server-side. */
    private static final long AGE_TICKS = 20L * 60L * 5L;

    /**
     * Entries stay until forget is called or prune finds them empty, and prune only runs from
     * forEntity.
     */
    private static final Map<UUID, List<BulletWound>> WOUNDS = new ConcurrentHashMap<>();

    private WoundBook() {
    }

    /**
     * Records a hit on the server. {@code hit} is in world space; the recorded position
     * is converted into an offset from the entity's position.
     */
    public static void note(LivingEntity entity, BodyRegion region, float severity, Vec3 hit) {
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        List<BulletWound> list = WOUNDS.computeIfAbsent(entity.m_20148_(), u -> new ArrayList<>());
        // The offset is computed once and reused for both the stored wound and the packet, so
        // server and clients agree.
        Vec3 local = hit.m_82546_(entity.m_20182_());
        list.add(new BulletWound(region, severity, now,
                (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_, entity.f_20883_));
        // Wounds are appended, so index 0 is the oldest; with the cap of 24, a 25th hit drops the
        // first one.
        while (list.size() > CAP_PER_ENTITY) {
            list.remove(0);
        }
        // Tell tracking clients about the new wound.
        if (entity.m_9236_() instanceof ServerLevel server) {
            GoreWire.syncWound(server, entity, region, severity, local);
        }
    }

    /** Wounds on {@code entity}, pruning expired ones as a side effect. */
    public static List<BulletWound> forEntity(LivingEntity entity) {
        long now = entity.m_9236_().m_46467_();
        // This prunes every entity's wounds, not only this one's, using this entity's level time
        // as now.
        prune(now);
        List<BulletWound> list = WOUNDS.get(entity.m_20148_());
        // This returns an immutable copy, so callers never see later adds or prunes.
        return list == null ? Collections.emptyList() : List.copyOf(list);
    }

    /**
     * This drops every wound for the UUID at once; an unknown UUID does nothing.
     */
    public static void forget(UUID uuid) {
        WOUNDS.remove(uuid);
    }

    private static void prune(long now) {
        // Iterate by entry so empty buckets are removed in the same pass.
        Iterator<Map.Entry<UUID, List<BulletWound>>> it = WOUNDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, List<BulletWound>> entry = it.next();
            // The comparison is strictly greater, so a wound exactly 6000 ticks old survives this
            // pass.
            entry.getValue().removeIf(w -> now - w.gameTime() > AGE_TICKS);
            if (entry.getValue().isEmpty()) {
                it.remove();
            }
        }
    }
}
