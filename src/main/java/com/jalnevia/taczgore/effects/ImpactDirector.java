/*
 * Turns gun hits and gun kills into gore: each event picks a body region, finds an impact point on
 * the victim's box, records a wound in WoundBook, then spawns gib entities, blood dust, vanilla
 * particles, an optional blood pool and a sound. Every living death, gun-caused or not, makes
 * WoundBook forget that victim. All randomness comes from one shared static Random. The static gib
 * counters are shared by every ServerLevel that reaches this class: canSpawnGib resets and checks
 * them, and gibBurst raises the count only after a check passes, so the two must stay paired.
 */
package com.jalnevia.taczgore.effects;

import com.jalnevia.taczgore.client.BloodTone;
import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.GibChunkEntity;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.WoundBook;
import com.jalnevia.taczgore.sound.ModSounds;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "taczgore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ImpactDirector {

    private ImpactDirector() {
    }

    /**
     * A single generator for regions, aim jitter, velocities, colours, sizes and sounds, so every
     * caller draws from one interleaved sequence.
     */
    private static final Random RNG = new Random();
    /**
     * Starts at -1 so the first canSpawnGib call always differs from it and resets gibsThisTick.
     */
    private static long lastGibTick = -1L;
    /**
     * Counts gibs spawned since lastGibTick changed; canSpawnGib reads it and gibBurst increments
     * it.
     */
    private static int gibsThisTick = 0;
    private static long lastSplatTick = -1L;
    private static int splatsThisTick = 0;
    private static final Map<UUID, Integer> GIBS_PER_VICTIM_TICK = new HashMap<>();
    private static long lastVictimTick = -1L;

    // Keeps the number of gibs near the victim under the cap by discarding the oldest one.
    private static boolean canSpawnGib(ServerLevel level, LivingEntity victim) {
        if (!GoreSettings.GIB_ENABLED.get())
            return false;
        // A new value of level.m_46467_() starts a fresh per-tick budget.
        if (level.m_46467_() != lastGibTick) {
            lastGibTick = level.m_46467_();
            gibsThisTick = 0;
        }
        if (gibsThisTick >= GoreSettings.GIB_GLOBAL_PER_TICK.get())
            return false;
        int max = GoreSettings.GIB_MAX_ON_SCREEN.get();

        // The crowd check covers a 16-block cube centred on the victim, 8 blocks each way on every
        // axis.
        AABB capBox = new AABB(victim.m_20185_() - 8.0, victim.m_20186_() - 8.0, victim.m_20189_() - 8.0,
                victim.m_20185_() + 8.0, victim.m_20186_() + 8.0, victim.m_20189_() + 8.0);
        List<GibChunkEntity> nearbyGibs = level.m_45976_(GibChunkEntity.class, capBox);
        if (nearbyGibs.size() < max)
            return true;

        // STUCK gibs with the highest getAge() are evicted first; the strict comparison against -1
        // lets an age-0 gib qualify.
        GibChunkEntity oldest = null;
        int oldestAge = -1;
        for (GibChunkEntity g : nearbyGibs) {
            if (g.getState() == GibChunkEntity.State.STUCK && g.getAge() > oldestAge) {
                oldestAge = g.getAge();
                oldest = g;
            }
        }
        // Falls back to the oldest gib in any state when none nearby is STUCK.
        if (oldest == null) {
            for (GibChunkEntity g : nearbyGibs) {
                if (g.getAge() > oldestAge) {
                    oldestAge = g.getAge();
                    oldest = g;
                }
            }
        }
        // One eviction per approved spawn means an area already above max stays above it by the
        // same amount, since the new gib replaces the removed one.
        if (oldest != null)
            oldest.m_146870_();
        // Below the per-tick cap this always returns true, because a full area is handled by
        // evicting one gib rather than refusing. With a cap of 0 and no gibs nearby, it still
        // returns true and evicts nothing.
        return true;
    }

    @SubscribeEvent
    public static void onHit(EntityHurtByGunEvent.Post event) {
        if (!GoreSettings.MASTER.get())
            return;
        // Victims for which m_213877_() is true are ignored.
        if (!(event.getHurtEntity() instanceof LivingEntity victim) || victim.m_213877_())
            return;
        if (!GoreSettings.HURT_PLAYERS.get() && victim instanceof Player)
            return;
        // Effects only run on a ServerLevel and when victim.m_21223_() is above zero.
        if (!(victim.m_9236_() instanceof ServerLevel level) || victim.m_21223_() <= 0.0F)
            return;

        BodyRegion region = region(event.isHeadShot());
        Vec3 hit = hitPoint(victim, event.getAttacker(), event.getBullet(), region);
        // Severity is damage over 25, capped at 1: a 10-damage hit gives 0.4, or 0.65 with the
        // headshot bonus.
        float severity = Math.min(1.0F, event.getAmount() / 25.0F);
        if (GoreSettings.HEADSHOT_BONUS.get() && event.isHeadShot())
            severity = Math.min(1.0F, severity + 0.25F);

        WoundBook.note(victim, region, severity, hit);
        // The raw damage goes along as well, so gib counts follow damage while droplet counts
        // follow severity.
        bloodParticles(level, victim, hit, severity, event.getAmount());
        impactSound(level, hit, false);
    }

    @SubscribeEvent
    public static void onKill(EntityKillByGunEvent event) {
        if (!GoreSettings.MASTER.get())
            return;
        // A null or m_213877_() victim ends processing before any effect.
        var victim = event.getKilledEntity();
        if (victim == null || victim.m_213877_())
            return;
        if (!GoreSettings.HURT_PLAYERS.get() && victim instanceof Player)
            return;
        if (!(victim.m_9236_() instanceof ServerLevel level))
            return;

        BodyRegion region = region(event.isHeadShot());
        Vec3 hit = hitPoint(victim, event.getAttacker(), event.getBullet(), region);
        // Kills always use severity 1.0, which makes bloodParticles treat the event as a kill and
        // place a pool with scale multiplier 1.4 unless the victim is one of the bone-only types.
        WoundBook.note(victim, region, 1.0F, hit);
        // Base damage is raised to at least 1, so even a zero-damage kill reaches gibBurst with a
        // positive value.
        bloodParticles(level, victim, hit, 1.0F, Math.max(1.0F, event.getBaseDamage()));
        impactSound(level, hit, true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Runs for every living death, gun-caused or not, so no wound record outlives its entity.
        WoundBook.forget(event.getEntity().m_20148_());
    }

    private static void bloodParticles(ServerLevel level, LivingEntity victim, Vec3 hit, float severity, float damage) {
        BloodTone tone = BloodTone.of(victim);
        // The outward normal runs from the victim's mid-height point to the hit point; a near-zero
        // length (squared below 1e-6) falls back to straight up before normalising.
        Vec3 center = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0);
        Vec3 normal = hit.m_82546_(center);
        if (normal.m_82556_() < 1.0E-6) {
            normal = new Vec3(0.0, 1.0, 0.0);
        }
        normal = normal.m_82541_();

        // Effects start 0.12 blocks outside the surface so they don't spawn inside the victim.
        Vec3 origin = hit.m_82549_(normal.m_82490_(0.12));
        gibBurst(level, origin, normal, tone, damage, victim);
        bloodSpray(level, origin, normal, tone, severity);
        vanillaBurst(level, origin, normal, severity);

        if (!isSkeletonVictim(victim)) {
            // A pool needs severity at least 0.6 or damage at least 12; severity 1.0 or damage 20
            // counts as a kill and raises the scale to 1.4 from 0.9. A hit with severity 0.4 and
            // damage 10 spawns no pool.
            boolean heavilyDamaged = severity >= 0.6f || damage >= 12.0f;
            boolean isKill = damage >= 20.0f || severity >= 1.0f;
            if (heavilyDamaged || isKill) {
                spawnPoolAtVictim(level, victim, tone, isKill ? 1.4f : 0.9f);
            }
        }
    }

    private static void gibBurst(ServerLevel level, Vec3 origin, Vec3 normal,
            BloodTone tone, float damage, LivingEntity victim) {
        if (!GoreSettings.GIB_ENABLED.get())
            return;
        // baseCount is floor(damage / DAMAGE_PER_GIB), clamped to 1..GIB_MAX_PER_HIT. count
        // doubles that and clamps again. For example, damage 10 with 4 damage per gib gives base 2
        // and count 4, if the cap allows.
        int baseCount = Math.max(1, Math.min(GoreSettings.GIB_MAX_PER_HIT.get(),
                (int) Math.floor(damage / GoreSettings.DAMAGE_PER_GIB.get())));
        int count = Math.max(1, Math.min(GoreSettings.GIB_MAX_PER_HIT.get(), baseCount * 2));
        // Launch power grows with damage up to 25: damage 10 gives 0.4 + 0.4 × 1.2 = 0.88, while
        // 25 or more gives 1.6.
        float power = 0.4f + Math.min(1.0f, damage / 25.0f) * 1.2f;
        float velocity = GoreSettings.GIB_VELOCITY_MULT.get().floatValue();
        float sizeMult = GoreSettings.GIB_SIZE_MULT.get().floatValue();

        boolean boneSpawned = false;
        BlockPos originPos = BlockPos.m_274561_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Push the spawn point out of solid blocks so gibs don't start inside them
        if (!level.m_8055_(originPos).m_60795_() && !level.m_8055_(originPos).m_247087_()) {
            // The push happens once, so an origin still inside a block after 0.35 extra blocks
            // stays there.
            origin = origin.m_82549_(normal.m_82490_(0.35));
        }

        for (int i = 0; i < count; i++) {
            // The cap is rechecked for every gib, so a full area loses one old gib per new one.
            // The loop stops early when gibs are switched off mid-burst or the per-tick cap is reached.
            if (!canSpawnGib(level, victim))
                break;

            double speed = (0.12 + RNG.nextDouble() * 0.2 + power * (0.3 + RNG.nextDouble() * 0.45)) * velocity;
            double spreadMult;
            // A failure reading the spread setting falls back to a multiplier of 1.0 instead of
            // aborting the burst.
            try {
                spreadMult = GoreSettings.GIB_SPREAD_MULT.get();
            } catch (Exception e) {
                spreadMult = 1.0;
            }
            double jitter = 0.067 * spreadMult;
            // x and z jitter are centred on zero, while y jitter ranges from -0.3 to +0.5 of
            // jitter, so it leans upward.
            double jx = RNG.nextDouble() * jitter - jitter / 2.0;
            double jy = RNG.nextDouble() * jitter * 0.8 - jitter * 0.3;
            double jz = RNG.nextDouble() * jitter - jitter / 2.0;
            // Half the gibs fly along the normal; the rest go the other way at 0.65 speed with
            // horizontal components scaled by 4 (net -2.6 × normal), vertical speed damped to 0.4
            // and a 0.08 upward kick.
            double dir = RNG.nextBoolean() ? 1.0 : -0.65;
            double hScale = dir < 0 ? 4.0 : 1.0;
            double vx = normal.f_82479_ * speed * dir * hScale + jx;
            double vy = normal.f_82480_ * speed * dir * 0.4 + jy + (dir < 0 ? 0.08 : 0.0);
            double vz = normal.f_82481_ * speed * dir * hScale + jz;

            GibChunkEntity.Kind kind;
            if (isSkeletonVictim(victim)) {
                kind = GibChunkEntity.Kind.BONE;
            } else {
                // Out of 20, rolls 0–5 give BONE (30%), 6–8 BRAIN (15%) and 9–19 MEAT (55%).
                int roll = RNG.nextInt(20);
                kind = roll < 6 ? GibChunkEntity.Kind.BONE
                        : roll < 9 ? GibChunkEntity.Kind.BRAIN : GibChunkEntity.Kind.MEAT;

                // Bursts of three or more that reach their last iteration without a bone turn that
                // gib into one; a burst cut short by canSpawnGib can still end with no bone.
                if (count >= 3 && !boneSpawned && i == count - 1 && kind != GibChunkEntity.Kind.BONE) {
                    kind = GibChunkEntity.Kind.BONE;
                }
            }
            if (kind == GibChunkEntity.Kind.BONE)
                boneSpawned = true;

            int r, g, b;

            if (kind == GibChunkEntity.Kind.BONE) {
                // Bone is grey with each channel at 232 × 0.88–1.0, roughly 204 to 231.
                float shade = 0.88f + RNG.nextFloat() * 0.12f;
                int base = (int) (232 * shade);
                r = g = b = Math.min(232, base);
            } else if (kind == GibChunkEntity.Kind.BRAIN) {
                // Brain shade spans 0.80–1.15 on a pinkish base, giving for example red values of
                // about 169 to 243.
                float shade = 0.80f + RNG.nextFloat() * 0.35f;
                r = Math.min(255, (int) (212 * shade));
                g = Math.min(255, (int) (166 * shade));
                b = Math.min(255, (int) (170 * shade));
            } else {
                // Meat scales the blood tone by 0.70–1.20 with each channel clamped to 1.0; green
                // and blue get a further 0.75–1.0 factor, and one gib in four is darkened to 55%
                // (blue 60%).
                float shade = 0.70f + RNG.nextFloat() * 0.50f;
                r = (int) (Math.min(1.0f, (tone.r() / 255.0f) * shade) * 255);
                g = (int) (Math.min(1.0f, (tone.g() / 255.0f) * shade * (0.75f + RNG.nextFloat() * 0.25f)) * 255);
                b = (int) (Math.min(1.0f, (tone.b() / 255.0f) * shade * (0.75f + RNG.nextFloat() * 0.25f)) * 255);

                if (RNG.nextInt(4) == 0) {
                    r = (int) (r * 0.55f);
                    g = (int) (g * 0.55f);
                    b = (int) (b * 0.60f);
                }
            }

            // One gib in six is large (0.30–0.48) and the rest small (0.12–0.24) before the size
            // multiplier; brain then shrinks to 70% and bone to 65%.
            float size = sizeMult * (RNG.nextInt(6) == 0
                    ? (0.30f + RNG.nextFloat() * 0.18f)
                    : (0.12f + RNG.nextFloat() * 0.12f));
            if (kind == GibChunkEntity.Kind.BRAIN)
                size *= 0.7f;
            else if (kind == GibChunkEntity.Kind.BONE)
                size *= 0.65f;

            // Counting before the spawn lets the next canSpawnGib call in this loop see this gib
            // against the per-tick cap.
            gibsThisTick++;
            level.m_7967_(new GibChunkEntity(level,
                    origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    vx, vy, vz,
                    r, g, b, tone.r(), tone.g(), tone.b(), size,
                    RNG.nextInt(), kind));
        }
    }

    private static void bloodSpray(ServerLevel level, Vec3 origin, Vec3 normal,
            BloodTone tone, float severity) {
        if (!GoreSettings.BLOOD_PARTICLES_ENABLED.get())
            return;
        // Droplets scale with severity: 0.5 gives 8 + 9 = 17, then the count multiplier applies
        // with a floor of 2, and a failing setting read leaves the unscaled count.
        int droplets = 8 + (int) (severity * 18f);
        try {
            droplets = Math.max(2, (int) (droplets * GoreSettings.PARTICLE_COUNT_MULT.get()));
        } catch (Exception ignored) {
        }
        float jitter = 0.35f + severity * 0.5f;

        for (int i = 0; i < droplets; i++) {
            // Even-indexed droplets form a fast core that is narrower (55% spread); odd ones are
            // slower and wider.
            boolean core = (i & 1) == 0;
            double speed = core ? 0.20 + severity * 0.55 + RNG.nextDouble() * 0.25 : 0.08 + RNG.nextDouble() * 0.28;
            float spread = core ? jitter * 0.55f : jitter;

            double vx = normal.f_82479_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * spread;
            // A constant 0.03 upward bias is added, and all velocities are cut to 60% at spawn.
            double vy = normal.f_82480_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * spread * 0.8 + 0.03;
            double vz = normal.f_82481_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * spread;

            float shade = 0.55f + RNG.nextFloat() * 0.45f;
            level.m_7106_(new DustParticleOptions(
                    new Vector3f(
                            Math.min(1.0f, (tone.r() / 255.0f) * shade),
                            Math.min(1.0f, (tone.g() / 255.0f) * shade),
                            Math.min(1.0f, (tone.b() / 255.0f) * shade)),
                    0.5f + RNG.nextFloat() * 0.8f),
                    origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    vx * 0.6, vy * 0.6, vz * 0.6);
        }
    }

    private static void vanillaBurst(ServerLevel level, Vec3 origin, Vec3 normal, float severity) {
        // Counts run from 3 sparks, 1 ember and 1 smoke at severity 0 to 12, 5 and 4 at severity
        // 1; unlike bloodSpray, no setting besides MASTER gates this burst.
        int sparks = 3 + (int) (severity * 9);
        double jitter = 0.30 + severity * 0.40;
        for (int i = 0; i < sparks; i++) {
            double speed = 0.15 + severity * 0.5 + RNG.nextDouble() * 0.3;
            double vx = normal.f_82479_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * jitter;
            double vy = normal.f_82480_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * jitter * 0.8;
            double vz = normal.f_82481_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * jitter;
            level.m_7106_(ParticleTypes.f_123797_, origin.f_82479_, origin.f_82480_, origin.f_82481_, vx, vy, vz);
        }
        int embers = 1 + (int) (severity * 4);
        for (int i = 0; i < embers; i++) {
            double speed = 0.06 + RNG.nextDouble() * 0.16;
            double vx = normal.f_82479_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * 0.25;
            double vy = normal.f_82480_ * speed + 0.1 + RNG.nextDouble() * 0.25;
            double vz = normal.f_82481_ * speed + (RNG.nextDouble() * 2.0 - 1.0) * 0.25;
            level.m_7106_(ParticleTypes.f_123756_, origin.f_82479_, origin.f_82480_, origin.f_82481_, vx, vy, vz);
        }
        int smoke = 1 + (int) (severity * 3);
        for (int i = 0; i < smoke; i++) {
            double vx = (RNG.nextDouble() * 2.0 - 1.0) * 0.09;
            double vy = 0.06 + RNG.nextDouble() * 0.14;
            double vz = (RNG.nextDouble() * 2.0 - 1.0) * 0.09;
            level.m_7106_(ParticleTypes.f_123762_, origin.f_82479_, origin.f_82480_, origin.f_82481_, vx, vy, vz);
        }
    }

    /**
     * The arrays are built when the nested class is first loaded, on the first impactSound call
     * that passes the HIT_SOUNDS check. Repeated entries act as weights under the uniform pick: in
     * HIT each doubled sound has a 2/9 chance, and in KILL BLOOD_SPLATTER has 1/2.
     */
    private static final class SoundPools {
        static final SoundEvent[] HIT = new SoundEvent[] {
                ModSounds.FLESH_IMPACT.get(),
                ModSounds.FLESH_IMPACT.get(),
                ModSounds.FLESH_IMPACT_2.get(),
                ModSounds.FLESH_IMPACT_2.get(),
                ModSounds.SQUELCH.get(),
                ModSounds.SQUELCH.get(),
                ModSounds.SLIME_SPLAT.get(),
                ModSounds.LOUD_SPLAT.get(),
                ModSounds.BULLET_IMPACT.get()
        };

        static final SoundEvent[] KILL = new SoundEvent[] {
                ModSounds.BODY_RIPS.get(),
                ModSounds.BLOOD_SPLATTER.get(),
                ModSounds.BLOOD_SPLATTER.get(),
                ModSounds.SQUELCH.get()
        };
    }

    private static void impactSound(ServerLevel level, Vec3 hit, boolean kill) {
        if (!GoreSettings.HIT_SOUNDS.get())
            return;
        
        SoundEvent[] pool = kill ? SoundPools.KILL : SoundPools.HIT;
        SoundEvent sound = pool[RNG.nextInt(pool.length)];
        
        // Kills are louder (1.5–1.8 versus 0.9–1.4) and have a narrower pitch range (0.8–1.1
        // versus 0.8–1.25).
        float volume = kill ? (1.5f + RNG.nextFloat() * 0.3f) : (0.9f + RNG.nextFloat() * 0.5f);
        float pitch = kill ? (0.8f + RNG.nextFloat() * 0.3f) : (0.8f + RNG.nextFloat() * 0.45f);
        
        // The sound plays at the raw hit point, not the pushed-out particle origin.
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, sound, 
            SoundSource.PLAYERS, volume, pitch);
    }

    private static BodyRegion region(boolean headshot) {
        if (headshot)
            return BodyRegion.HEAD;
        // Non-headshots split evenly between TORSO and LIMB.
        return RNG.nextBoolean() ? BodyRegion.TORSO : BodyRegion.LIMB;
    }

    /**
     * Victims of these four EntityType constants get only bone gibs and never a blood pool.
     */
    private static boolean isSkeletonVictim(LivingEntity victim) {
        EntityType<?> type = victim.m_6095_();
        return type == EntityType.f_20524_
                || type == EntityType.f_20481_
                || type == EntityType.f_20497_
                || type == EntityType.f_20525_;
    }

    private static void spawnPoolAtVictim(ServerLevel level, LivingEntity victim, BloodTone tone, float scaleMul) {
        // The search starts 0.2 below the victim's m_20186_() so a victim standing on a block
        // finds that block at the first step.
        BlockPos victimPos = BlockPos.m_274561_(victim.m_20185_(), victim.m_20186_() - 0.2, victim.m_20189_());
        BlockPos ground = null;
        // Search up to four blocks down for a block with a collision shape
        for (int dy = 0; dy <= 4; dy++) {
            BlockPos check = victimPos.m_6625_(dy);
            BlockState state = level.m_8055_(check);

            if (!state.m_60812_(level, check).m_83281_()) {
                ground = check;
                break;
            }
        }

        // If nothing with a collision shape is found, the block from victimPos.m_7495_() is tried,
        // and the pool is dropped when m_60795_() is true for it.
        if (ground == null) {
            ground = victimPos.m_7495_();
            BlockState fallback = level.m_8055_(ground);
            if (fallback.m_60795_()) {

                return;
            }
        }

        Vec3 center = new Vec3(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());

        // Scale is 0.9–1.3 times scaleMul, clamped to 0.7–1.8: a kill (1.4) yields 1.26–1.82,
        // capped at 1.8, and a heavy hit (0.9) yields 0.81–1.17.
        float baseScale = 0.9f + RNG.nextFloat() * 0.4f;
        baseScale *= scaleMul;
        baseScale = Math.max(0.7f, Math.min(1.8f, baseScale));

        BloodPoolEntity.place(level, ground, center, tone.r(), tone.g(), tone.b(), baseScale);
    }

    private static Vec3 hitPoint(LivingEntity victim, LivingEntity attacker, Entity bullet, BodyRegion region) {
        Vec3 body = bodyPoint(victim, region);
        // The box is inflated by 0.05 so a ray grazing an edge still registers an entry point.
        AABB box = victim.m_20191_().m_82400_(0.05);
        Vec3 start;
        Vec3 dir;

        // An attacker's m_146892_() origin always wins; the bullet is used only without an
        // attacker and only within 3 blocks (squared distance below 9) of the aim point.
        if (attacker != null) {
            start = attacker.m_146892_();
            dir = body.m_82546_(start);
        } else {
            if (bullet != null && !bullet.m_213877_() && bullet.m_20182_().m_82557_(body) < 9.0) {
                start = bullet.m_20182_();
                dir = body.m_82546_(start);
            } else {
                return body;
            }
        }

        // A ray with near-zero length can't be normalised, so the aim point is returned as is.
        if (dir.m_82556_() < 1.0E-6) {
            return body;
        }

        dir = dir.m_82541_();
        Vec3 clipped = clip(box, start, dir);
        if (clipped != null) {
            return clipped;
        }

        return body;
    }

    private static Vec3 bodyPoint(LivingEntity victim, BodyRegion region) {
        AABB box = victim.m_20191_();
        // x and z fall in the middle 30% of the box (35% to 65%), and y sits at the region's
        // height fraction.
        double x = box.f_82288_ + box.m_82362_() * (0.35 + RNG.nextDouble() * 0.30);
        double z = box.f_82290_ + box.m_82385_() * (0.35 + RNG.nextDouble() * 0.30);
        double y = box.f_82289_ + box.m_82376_() * region.heightFraction;

        if (region == BodyRegion.LIMB) {
            // Limb hits move x to 15% in from either the min or the max edge, leaving z in the
            // centre band.
            x = RNG.nextBoolean()
                    ? box.f_82288_ + box.m_82362_() * 0.15
                    : box.f_82291_ - box.m_82362_() * 0.15;
        }
        return new Vec3(x, y, z);
    }

    // Slab-method ray/box intersection; returns the entry point or null when the ray misses.
    private static Vec3 clip(AABB box, Vec3 start, Vec3 dir) {
        double tMin = 0.0;
        // Intersections farther than 64 units along the ray count as misses.
        double tMax = 64.0;
        for (int axis = 0; axis < 3; axis++) {
            double origin = axis == 0 ? start.f_82479_ : axis == 1 ? start.f_82480_ : start.f_82481_;
            double direction = axis == 0 ? dir.f_82479_ : axis == 1 ? dir.f_82480_ : dir.f_82481_;
            double min = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
            double max = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;

            // A ray parallel to a slab can only hit if its start already lies within that slab.
            if (Math.abs(direction) < 1.0E-8) {
                if (origin < min || origin > max) {
                    return null;
                }
            } else {
                double t1 = (min - origin) / direction;
                double t2 = (max - origin) / direction;
                if (t1 > t2) {
                    double swap = t1;
                    t1 = t2;
                    t2 = swap;
                }
                tMin = Math.max(tMin, t1);
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) {
                    return null;
                }
            }
        }

        // tMin never drops below 0, so the entry point is used, and a start already inside the box
        // returns the start itself. For example, start (0,1,0), direction (1,0,0) and a box
        // spanning x 2..3 give t = 2 and the point (2,1,0).
        double t = tMin >= 0.0 ? tMin : tMax;
        return t >= 0.0 ? start.m_82549_(dir.m_82490_(t)) : null;
    }
}
