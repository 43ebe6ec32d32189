/*
 * Declares the mod's gore configuration as one ForgeConfigSpec, built once in the static
 * initializer and exposed through public static value handles that other code reads with get().
 * The builder opens a "gore" section for the master toggles, then a nested "gibs" section and a
 * nested "splats" section, each closed with pop(). Every key's full path therefore depends on that
 * push/pop order, and moving a define across a push or pop renames its key in the config file.
 */
package com.jalnevia.taczgore.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GoreSettings {

    /**
     * Assigned last in the static block, after every value is defined, because build() captures
     * only what the builder holds at that moment; a value defined afterwards would not be part of
     * the spec.
     */
    public static final ForgeConfigSpec SPEC;

    // Master
    public static final ForgeConfigSpec.BooleanValue MASTER;
    public static final ForgeConfigSpec.BooleanValue HURT_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue HEADSHOT_BONUS;
    public static final ForgeConfigSpec.BooleanValue HIT_SOUNDS;

    // Gibs
    public static final ForgeConfigSpec.DoubleValue DAMAGE_PER_GIB;
    public static final ForgeConfigSpec.IntValue GIB_MAX_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue GIB_VELOCITY_MULT;
    public static final ForgeConfigSpec.DoubleValue GIB_SIZE_MULT;
    public static final ForgeConfigSpec.BooleanValue GIB_SPIN;
    public static final ForgeConfigSpec.BooleanValue GIB_BOUNCE_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue GIB_SLIDE_TRAILS;
    public static final ForgeConfigSpec.DoubleValue GIB_SLIDE_SPEED;
    public static final ForgeConfigSpec.DoubleValue GIB_GRAVITY_MULT;
    public static final ForgeConfigSpec.DoubleValue GIB_SPREAD_MULT;
    public static final ForgeConfigSpec.IntValue GIB_LIFETIME_TICKS;
    public static final ForgeConfigSpec.IntValue FOOTPRINT_COOLDOWN;
    public static final ForgeConfigSpec.IntValue POOL_CHANCE_PERCENT;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_COUNT_MULT;
    public static final ForgeConfigSpec.BooleanValue GIB_ENABLED;
    public static final ForgeConfigSpec.IntValue GIB_MAX_ON_SCREEN;
    public static final ForgeConfigSpec.IntValue GIB_GLOBAL_PER_TICK;
    public static final ForgeConfigSpec.BooleanValue FOOTPRINTS_ENABLED;

    public static final ForgeConfigSpec.BooleanValue SPLAT_DECALS;
    public static final ForgeConfigSpec.IntValue SPLAT_LIFE_TICKS;
    public static final ForgeConfigSpec.IntValue SPLAT_MAX_ON_SCREEN;
    public static final ForgeConfigSpec.IntValue SPLAT_MAX_PER_TICK;
    public static final ForgeConfigSpec.BooleanValue BLOOD_PARTICLES_ENABLED;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Opens the top-level "gore" section, which stays open until the final pop(), so the
        // master toggles and both nested sections all sit under it.
        b.push("gore");

        MASTER = b.comment("Master switch for the voxel gore wounds.")
                .define("master", true);
        HURT_PLAYERS = b.comment("Apply voxel gore to players too (not only mobs).")
                .define("hurtPlayers", true);
        HEADSHOT_BONUS = b.comment("Make headshots carve bigger, deeper wounds.")
                .define("headshotBonus", true);
        HIT_SOUNDS = b.comment("Play flesh impact sounds when a gun hits a mob.")
                .define("hitSounds", true);

        // Nested inside "gore", so the keys that follow resolve as gore.gibs.<name>.
        b.push("gibs");

        // A larger value means fewer gibs per hit; the 0.5 floor keeps the divisor away from
        // zero.
        DAMAGE_PER_GIB = b.comment("Damage needed to spawn one gib chunk (minimum 1 gib per hit).")
                .defineInRange("damagePerGib", 4.0, 0.5, 64.0);
        GIB_MAX_PER_HIT = b.comment("Maximum gib chunks a single shot can spawn.")
                .defineInRange("maxPerHit", 16, 1, 64);
        GIB_VELOCITY_MULT = b.comment("Overall launch speed of gib chunks (1.0 = full, 1.7 = 2x higher as requested).")
                .defineInRange("velocityMultiplier", 1.7, 0.05, 2.0);
        // The default 0.78125 is 0.625 × 1.25, which is the "~25% bigger than 0.625" that the
        // option text refers to.
        GIB_SIZE_MULT = b.comment("Overall size of gib chunks (1.0 = full, 0.5 = half, 0.781 = ~25% bigger than 0.625).")
                .defineInRange("sizeMultiplier", 0.78125, 0.1, 2.0);
        GIB_SPIN = b.comment("Gib chunks tumble in the air and stop spinning once they land.")
                .define("spin", true);
        GIB_BOUNCE_SOUNDS = b.comment("Play a wet squish when a gib chunk bounces off a surface.")
                .define("bounceSounds", true);
        GIB_SLIDE_TRAILS = b.comment("Gib chunks paint a blood smear down the wall and drip dust while sliding.")
                .define("slideBloodTrails", true);
        GIB_SLIDE_SPEED = b.comment("How fast gibs slide down walls (1.0 = free fall, 0.15 = snappy, 0.05 = very slow).")
                .defineInRange("slideSpeedMultiplier", 0.15, 0.005, 1.0);
        GIB_GRAVITY_MULT = b.comment("Gravity multiplier for gibs (1.0 = normal, 2.0 = twice as heavy).")
                .defineInRange("gravityMultiplier", 1.0, 0.25, 4.0);
        GIB_SPREAD_MULT = b.comment("Gib spread multiplier (0.5 = tighter cone, 2.0 = twice as scattered).")
                .defineInRange("spreadMultiplier", 1.0, 0.1, 4.0);
        // The range of 60 to 1200 ticks lets a gib last from 3 seconds to 1 minute; the default of
        // 200 ticks is 10 seconds.
        GIB_LIFETIME_TICKS = b.comment("How long a gib stays before despawning (20 ticks = 1 second).")
                .defineInRange("lifetimeTicks", 200, 60, 1200);
        // FootprintHandler reads this after each footprint. With the default of 5, the next five
        // moving ticks are skipped, so prints land on every sixth moving tick.
        FOOTPRINT_COOLDOWN = b.comment("Ticks between bloody footprints per entity.")
                .defineInRange("footprintCooldownTicks", 5, 1, 40);
        POOL_CHANCE_PERCENT = b.comment("Chance a stuck meat/brain gib creates a blood pool (percent).")
                .defineInRange("poolChancePercent", 45, 0, 100);
        PARTICLE_COUNT_MULT = b.comment("Blood particle count multiplier (0.5 = half particles, 2.0 = double).")
                .defineInRange("particleCountMultiplier", 1.0, 0.1, 3.0);
        GIB_ENABLED = b.comment("Master switch for gib chunks only - disable to keep blood particles and wounds but fix shader lag.")
                .define("gibEnabled", true);
        // The key maxOnScreen also appears under "splats". The two do not collide because each is
        // defined inside a different pushed section.
        GIB_MAX_ON_SCREEN = b.comment("Global max gibs alive at once (shader lag fix).")
                .defineInRange("maxOnScreen", 48, 8, 128);
        GIB_GLOBAL_PER_TICK = b.comment("Max gibs spawned per server tick across all hits (ping fix for multiple zombies).")
                .defineInRange("globalPerTick", 12, 4, 32);
        // FootprintHandler checks this first on every living tick. Footprints are also drawn only
        // while splats.enabled (SPLAT_DECALS) is on.
        FOOTPRINTS_ENABLED = b.comment("Bloody footprints when stepping on blood pools.")
                .define("footprintsEnabled", true);

        // Closes only "gibs", so the builder is back inside "gore" and "splats" becomes a sibling
        // of "gibs" rather than its child.
        b.pop(); // gibs

        b.push("splats");
        SPLAT_DECALS = b.comment("Paint blood-splat decals where gib chunks collide (floors, walls, ceilings).")
                .define("enabled", true);
        // The range of 60 to 72000 ticks is 3 seconds to one hour; the default of 600 ticks is 30
        // seconds.
        SPLAT_LIFE_TICKS = b.comment("How long a blood-splat decal stays before it fades away (20 ticks = 1 second).")
                .defineInRange("lifeTicks", 600, 60, 72000);
        SPLAT_MAX_ON_SCREEN = b.comment("Global max blood splats/pools alive at once.")
                .defineInRange("maxOnScreen", 96, 16, 256);
        SPLAT_MAX_PER_TICK = b.comment("Max blood splats spawned per tick (ping fix).")
                .defineInRange("maxPerTick", 16, 4, 64);
        // This option is about particles, but it is defined before the pop, so its key is
        // gore.splats.bloodParticlesEnabled.
        BLOOD_PARTICLES_ENABLED = b.comment("Enable blood spray/dust particles (keep wounds even if disabled).")
                .define("bloodParticlesEnabled", true);
        // The first pop closes "splats" and the second closes "gore", which returns the builder to
        // the root before build().
        b.pop();
        b.pop();

        SPEC = b.build();
    }

    /**
     * The private constructor keeps the class a pure holder of static handles.
     */
    private GoreSettings() {}
}
