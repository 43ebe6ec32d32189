/*
 * Simulates a thrown chunk of gore as a small state machine advanced by m_8119_. It flies under
 * gravity and drag, bounces a limited number of times, then sticks to a floor, hangs from a
 * ceiling for a while, or slides down a wall. Impacts can leave blood decals, pools, dust
 * particles and sounds, and all of these run only when the level is a ServerLevel. The CompoundTag
 * methods persist colour, size, seed, kind and timers, and writeSpawnData/readSpawnData send a
 * subset to clients in a byte order both sides must share. The seed fixes per-chunk variation such
 * as lifetime, ceiling hang time and trail shade.
 */
package com.jalnevia.taczgore.entity;

import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class GibChunkEntity extends Entity implements IEntityAdditionalSpawnData {
    /**
     * FLYING turns into STUCK on a floor, CEILING_STUCK on a ceiling, or SLIDING on a wall.
     * CEILING_STUCK, and a slide whose wall disappears, fall back to FLYING. STUCK has no case in
     * the m_8119_ switch, so a stuck chunk only ages until it is removed.
     */
    public enum State { FLYING, STUCK, CEILING_STUCK, SLIDING }
    /**
     * BONE bounces more often and harder, uses a different impact sound, and skips decals and
     * pools on its bounce and landing paths; nothing here tells MEAT and BRAIN apart.
     */
    public enum Kind { MEAT, BONE, BRAIN }

    /**
     * In FLYING, GRAVITY scaled by GIB_GRAVITY_MULT is subtracted from vy before all three
     * components are multiplied by DRAG, so from rest vy becomes -0.032 × 0.992 = -0.031744 after
     * one step; RESTITUTION and BONE_RESTITUTION scale the reversed vy on a floor bounce.
     */
    private static final double GRAVITY = 0.032, DRAG = 0.992, SLIDE_DRAG = 0.960, RESTITUTION = 0.45, BONE_RESTITUTION = 0.60;

    /**
     * Body colour per channel, used to tint trail and burst dust; the blood channels below tint
     * decals and pools instead.
     */
    private int r = 158;
    private int g = 16;
    private int b = 12;
    private int bloodR = 158;
    private int bloodG = 16;
    private int bloodB = 12;
    /**
     * Half of size offsets the chunk from a surface when snapping, and trail particles are
     * jittered across its width.
     */
    private float size = 0.2F;
    private int seed;
    private Kind kind = Kind.MEAT;
    private State state = State.FLYING;
    /**
     * age counts up only outside SLIDING, and the chunk is removed once it exceeds lifetime.
     */
    private int age;
    private int lifetime = 180;
    /**
     * Counts down while CEILING_STUCK; the chunk drops when it reaches zero.
     */
    private int ceilingTicks;
    /**
     * Counts sliding steps over the whole life and is never reset, so the 140-frame slide limit is
     * cumulative across slides.
     */
    private int slideFrames;
    /**
     * Above zero it means a slide is paused because the wall behind slideFace is gone.
     */
    private int edgeHangTicks;
    /**
     * Caps floor bounces (3 for non-bone, 6 for bone) and lowers the flying spin rate.
     */
    private int bounceCount;
    private float spinX, spinY;
    /**
     * Direction from the chunk's block to the wall it slides on: wallStillThere tests that
     * neighbour, and slide decals are placed against it.
     */
    private Direction slideFace = Direction.DOWN;

    public GibChunkEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public GibChunkEntity(Level level, double x, double y, double z, double vx, double vy, double vz,
                          int r, int g, int b, float size, int seed, Kind kind) {
        // The body colour is reused as the blood colour.
        this(level, x, y, z, vx, vy, vz, r, g, b, r, g, b, size, seed, kind);
    }

    public GibChunkEntity(Level level, double x, double y, double z, double vx, double vy, double vz,
                          int r, int g, int b, int bloodR, int bloodG, int bloodB,
                          float size, int seed, Kind kind) {
        this(ModEntityTypes.GIB_CHUNK.get(), level);
        m_6034_(x, y, z);
        m_20334_(vx, vy, vz);
        this.r = r;
        this.g = g;
        this.b = b;
        this.bloodR = bloodR;
        this.bloodG = bloodG;
        this.bloodB = bloodB;
        this.size = size;
        this.seed = seed;
        this.kind = kind;
        // The default lifetime is 150 plus the low seed byte mod 130, so 150 to 279; seed 0x1234
        // has low byte 52, which gives 202.
        this.lifetime = 150 + ((seed & 0xFF) % 130);
        try {
            int cfgLife = GoreSettings.GIB_LIFETIME_TICKS.get();
            // A positive GIB_LIFETIME_TICKS replaces that default with cfg plus the low byte mod
            // max(1, cfg / 3): cfg 120 gives 120 + 52 % 40 = 132. If reading the setting throws,
            // the seed-based value stays.
            if (cfgLife > 0) this.lifetime = cfgLife + ((seed & 0xFF) % Math.max(1, cfgLife / 3));
        } catch (Exception ignored) {}
        // Ceiling hang time uses the second seed byte and ranges from 40 to 64; seed 0x1234 gives
        // 40 + 18 % 25 = 58.
        this.ceilingTicks = 40 + (((seed >>> 8) & 0xFF) % 25);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        try {
            // Each key falls back to a default when absent. r, g and b are read before the blood
            // channels because a missing blood channel copies the body channel just loaded.
            this.r = tag.m_128441_("r") ? tag.m_128451_("r") : 158;
            this.g = tag.m_128441_("g") ? tag.m_128451_("g") : 16;
            this.b = tag.m_128441_("b") ? tag.m_128451_("b") : 12;
            this.bloodR = tag.m_128441_("bloodR") ? tag.m_128451_("bloodR") : this.r;
            this.bloodG = tag.m_128441_("bloodG") ? tag.m_128451_("bloodG") : this.g;
            this.bloodB = tag.m_128441_("bloodB") ? tag.m_128451_("bloodB") : this.b;
            this.size = tag.m_128441_("size") ? tag.m_128457_("size") : 0.2F;
            this.seed = tag.m_128441_("seed") ? tag.m_128451_("seed") : 0;
            // A missing state key keeps the current state, and an out-of-range ordinal becomes
            // FLYING instead of throwing; kind is handled the same way with MEAT.
            if (tag.m_128441_("state")) {
                int ord = tag.m_128451_("state");
                State[] vals = State.values();
                if (ord >= 0 && ord < vals.length) this.state = vals[ord];
                else this.state = State.FLYING;
            }
            this.age = tag.m_128441_("age") ? tag.m_128451_("age") : 0;
            this.lifetime = tag.m_128441_("lifetime") ? tag.m_128451_("lifetime") : 180;
            this.ceilingTicks = tag.m_128441_("ceilingTicks") ? tag.m_128451_("ceilingTicks") : 40;
            this.slideFrames = tag.m_128441_("slideFrames") ? tag.m_128451_("slideFrames") : 0;
            this.edgeHangTicks = tag.m_128441_("edgeHangTicks") ? tag.m_128451_("edgeHangTicks") : 0;
            this.bounceCount = tag.m_128441_("bounceCount") ? tag.m_128451_("bounceCount") : 0;
            if (tag.m_128441_("slideFace")) this.slideFace = Direction.m_122376_(tag.m_128451_("slideFace"));
            if (tag.m_128441_("kind")) {
                int k = tag.m_128451_("kind");
                Kind[] kinds = Kind.values();
                if (k >= 0 && k < kinds.length) this.kind = kinds[k];
                else this.kind = Kind.MEAT;
            }
        } catch (Exception e) {
            // Only colour, size, state and kind are reset on failure, so blood colour, timers and
            // any other field read before the exception keep their loaded values.
            this.r = 158; this.g = 16; this.b = 12; this.size = 0.2F; this.state = State.FLYING; this.kind = Kind.MEAT;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys must match those read in m_7378_. State and kind are stored as ordinals, so
        // reordering either enum changes what saved chunks load as.
        tag.m_128405_("r", this.r);
        tag.m_128405_("g", this.g);
        tag.m_128405_("b", this.b);
        tag.m_128405_("bloodR", this.bloodR);
        tag.m_128405_("bloodG", this.bloodG);
        tag.m_128405_("bloodB", this.bloodB);
        tag.m_128350_("size", this.size);
        tag.m_128405_("seed", this.seed);
        tag.m_128405_("state", this.state.ordinal());
        tag.m_128405_("age", this.age);
        tag.m_128405_("lifetime", this.lifetime);
        tag.m_128405_("ceilingTicks", this.ceilingTicks);
        tag.m_128405_("slideFrames", this.slideFrames);
        tag.m_128405_("edgeHangTicks", this.edgeHangTicks);
        tag.m_128405_("bounceCount", this.bounceCount);
        tag.m_128405_("slideFace", this.slideFace.m_122411_());
        tag.m_128405_("kind", this.kind.ordinal());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Building the packet through NetworkHooks is what makes Forge carry the writeSpawnData
        // payload to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // This field order is the wire format that readSpawnData reads back. slideFace, spin,
        // bounceCount, slideFrames and edgeHangTicks are not sent, so a client copy starts with
        // those at their defaults.
        buf.writeInt(this.r);
        buf.writeInt(this.g);
        buf.writeInt(this.b);
        buf.writeInt(this.bloodR);
        buf.writeInt(this.bloodG);
        buf.writeInt(this.bloodB);
        buf.writeFloat(this.size);
        buf.writeInt(this.seed);
        buf.writeByte(this.state.ordinal());
        buf.writeInt(this.age);
        buf.writeInt(this.lifetime);
        buf.writeInt(this.ceilingTicks);
        // kind goes last so that the reader can treat it as optional.
        buf.writeByte(this.kind.ordinal());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        try {
            this.r = buf.readInt();
            this.g = buf.readInt();
            this.b = buf.readInt();
            this.bloodR = buf.readInt();
            this.bloodG = buf.readInt();
            this.bloodB = buf.readInt();
            this.size = buf.readFloat();
            this.seed = buf.readInt();
            // readByte is signed, so only ordinals from 0 to 127 survive the trip; an invalid one
            // becomes FLYING.
            int stateOrd = buf.readByte();
            State[] states = State.values();
            this.state = (stateOrd >= 0 && stateOrd < states.length) ? states[stateOrd] : State.FLYING;
            this.age = buf.readInt();
            this.lifetime = buf.readInt();
            this.ceilingTicks = buf.readInt();
            // A payload that ends before the kind byte leaves the chunk as MEAT.
            if (buf.isReadable()) {
                int kindOrd = buf.readByte();
                Kind[] kinds = Kind.values();
                this.kind = (kindOrd >= 0 && kindOrd < kinds.length) ? kinds[kindOrd] : Kind.MEAT;
            } else {
                this.kind = Kind.MEAT;
            }
        } catch (Exception e) {
            // Colours, size and timers read before the failure are kept as they are.
            this.kind = Kind.MEAT;
            this.state = State.FLYING;
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    public int getR() {
        return this.r;
    }

    public int getG() {
        return this.g;
    }

    public int getB() {
        return this.b;
    }

    public int getBloodR() {
        return this.bloodR;
    }

    public int getBloodG() {
        return this.bloodG;
    }

    public int getBloodB() {
        return this.bloodB;
    }

    public float getSize() {
        return this.size;
    }

    public int getSeed() {
        return this.seed;
    }

    public Kind getKind() {
        return this.kind;
    }

    public State getState() {
        return this.state;
    }

    public int getAge() {
        return this.age;
    }

    public int getLifetime() {
        return this.lifetime;
    }

    public float getSpinX() {
        return this.spinX;
    }

    public float getSpinY() {
        return this.spinY;
    }

    public float getSpinRate() {
        // Feeds advanceSpin and is zero when GIB_SPIN is off or the chunk is not flying. In flight
        // it falls by 0.20 per bounce with a floor of 0.25: two bounces give 0.6, four or more
        // give 0.25.
        if (!GoreSettings.GIB_SPIN.get()) return 0.0F;
        if (this.state == State.SLIDING) return 0.0F;
        return switch (this.state) {
            case FLYING -> Math.max(0.25F, 1.0F - this.bounceCount * 0.20F);
            case SLIDING -> 0;
            case STUCK, CEILING_STUCK -> 0.0F;
        };
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Outside SLIDING, removal happens on the call after age passes lifetime. While SLIDING,
        // age is frozen and only the lifetime + 200 bound is tested.
        if (this.state != State.SLIDING) {
            this.age++;
            if (this.age > this.lifetime) {
                m_146870_();
                return;
            }
        } else if (this.age > this.lifetime + 200) {
            m_146870_();
            return;
        }

        Vec3 motion = m_20184_();
        double vx = motion.f_82479_;
        double vy = motion.f_82480_;
        double vz = motion.f_82481_;

        switch (this.state) {
            case FLYING -> {
                double grav = GRAVITY;
                try {
                    // If the multiplier can't be read, plain GRAVITY is used.
                    grav = GRAVITY * GoreSettings.GIB_GRAVITY_MULT.get();
                } catch (Exception ignored) {}
                vy -= grav;
                vx *= DRAG;
                vy *= DRAG;
                vz *= DRAG;
                m_20334_(vx, vy, vz);
                // The checks below run after m_6478_, but they use the local vy computed before
                // it, so impact is the speed the chunk had going in.
                m_6478_(MoverType.SELF, m_20184_());
                advanceSpin();
                // Floor, wall and ceiling are tested in that order, so one step reacts to at most
                // one surface, and only a descending chunk counts as landing.
                if (this.m_20096_() && vy < 0) {
                    double impact = -vy;
                    if (this.kind == Kind.BONE) {
                        // A bone rebounds while impact exceeds 0.20 and it has bounced fewer than
                        // 6 times, keeping 75% of its horizontal speed and 60% of vy: vy -0.5
                        // rebounds at 0.3.
                        if (impact > 0.20 && this.bounceCount < 6) {
                            this.bounceCount++;
                            m_20334_(vx * 0.75, -vy * BONE_RESTITUTION, vz * 0.75);
                            m_6853_(false);
                            onBounce(impact, Direction.DOWN);
                        } else {
                            // A slow bone impact comes to rest with only the bone sound and no
                            // decal, pool or burst.
                            this.state = State.STUCK;
                            snapFlushToSurface(Direction.DOWN);
                            // One bone impact cue only, and only when bouncing cues are enabled.
                            if (GoreSettings.GIB_BOUNCE_SOUNDS.get() && this.m_9236_() instanceof ServerLevel sl) {
                                float pitch = 0.88F + this.f_19796_.m_188501_() * 0.45F;
                                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11711_, SoundSource.PLAYERS, 0.65F, pitch);
                            }
                        }
                    } else if (impact > 0.28 && this.bounceCount < 3) {
                        this.bounceCount++;
                        m_20334_(vx * 0.80, -vy * RESTITUTION, vz * 0.80);
                        m_6853_(false);
                        onBounce(impact, Direction.DOWN);
                    } else {
                        // Landing snaps the chunk flush to the floor, places a decal, may spawn a
                        // pool, then plays the bounce sound.
                        this.state = State.STUCK;
                        snapFlushToSurface(Direction.DOWN);
                        placeDecal(Direction.DOWN, false);
                        trySpawnPool(Direction.DOWN);
                        if (GoreSettings.GIB_BOUNCE_SOUNDS.get() && this.m_9236_() instanceof ServerLevel sl) {
                            float pitch = 0.78F + this.f_19796_.m_188501_() * 0.42F;
                            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BOUNCE.get(), SoundSource.PLAYERS, 0.72F, pitch);
                        }
                    }
                } else if (this.f_19862_) {
                    // impact is the horizontal speed. The wall comes from the dominant horizontal
                    // axis, with ties going to z: vx 0.1, vz -0.3 picks NORTH.
                    double impact = Math.hypot(vx, vz);
                    Direction wall = Math.abs(vx) > Math.abs(vz)
                            ? (vx > 0 ? Direction.EAST : Direction.WEST)
                            : (vz > 0 ? Direction.SOUTH : Direction.NORTH);
                    if (this.kind == Kind.BONE) {
                        // A bone reflects off the wall at half horizontal speed and keeps 70% of
                        // vy, staying FLYING.
                        m_20334_(-vx * 0.5, vy * 0.7, -vz * 0.5);
                        onBounce(impact, wall);
                    } else {
                        // A non-bone chunk loses all horizontal speed and keeps at most half of an
                        // upward vy, so it starts sliding in place against the wall.
                        m_20334_(0.0, Math.max(0.0, vy * 0.5), 0.0);
                        this.state = State.SLIDING;
                        this.slideFace = wall;
                        onBounce(impact, wall);
                    }
                } else if (this.f_19863_ && vy > 0) {
                    // Ceilings count only while rising. A bone rebounds downward at half of vy.
                    if (this.kind == Kind.BONE) {
                        m_20334_(vx * 0.7, -vy * 0.5, vz * 0.7);
                        onBounce(vy, Direction.UP);
                    } else {
                        // Other kinds stick with a decal but no pool, because trySpawnPool pools
                        // only on DOWN.
                        this.state = State.CEILING_STUCK;
                        snapFlushToSurface(Direction.UP);
                        placeDecal(Direction.UP, false);
                        if (GoreSettings.GIB_BOUNCE_SOUNDS.get() && this.m_9236_() instanceof ServerLevel sl) {
                            float pitch = 0.78F + this.f_19796_.m_188501_() * 0.42F;
                            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BOUNCE.get(), SoundSource.PLAYERS, 0.70F, pitch);
                        }
                    }
                }
            }
            case SLIDING -> {
                // While paused at a wall edge, motion is held at zero. When the pause expires, the
                // chunk becomes FLYING again with a small random horizontal nudge and a vy of
                // -0.05.
                if (this.edgeHangTicks > 0) {
                    this.edgeHangTicks--;
                    m_20334_(0.0, 0.0, 0.0);
                    if (this.edgeHangTicks <= 0) {
                        this.state = State.FLYING;
                        m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.06, -0.05, (this.f_19796_.m_188500_() - 0.5) * 0.06);
                    }
                } else {
                    // Slide gravity is half the flying constant times GIB_SLIDE_SPEED, damped by
                    // the stronger SLIDE_DRAG; unlike flying gravity, this setting is read without
                    // a try/catch.
                    vy -= 0.016 * GoreSettings.GIB_SLIDE_SPEED.get();
                    vx *= SLIDE_DRAG;
                    vy *= SLIDE_DRAG;
                    vz *= SLIDE_DRAG;
                    m_20334_(vx, vy, vz);
                    m_6478_(MoverType.SELF, m_20184_());
                    advanceSpin();
                    this.slideFrames++;
                    // Trail runs on even slide frames, so slideFrames must be incremented before
                    // this test.
                    if (this.slideFrames % 2 == 0) trail();
                    // Reaching the floor ends the slide as STUCK, with a flush snap, a decal, a
                    // possible pool and a sound.
                    if (this.m_20096_()) {
                        snapFlushToSurface(Direction.DOWN);
                        placeDecal(Direction.DOWN, false);
                        trySpawnPool(Direction.DOWN);
                        if (GoreSettings.GIB_BOUNCE_SOUNDS.get() && this.m_9236_() instanceof ServerLevel sl) {
                            float pitch = 0.78F + this.f_19796_.m_188501_() * 0.42F;
                            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BOUNCE.get(), SoundSource.PLAYERS, 0.68F, pitch);
                        }
                        this.state = State.STUCK;
                    } else if (this.slideFrames > 140) {
                        if (this.kind != Kind.BONE) {
                            placeDecal(this.slideFace, false);
                            if (GoreSettings.GIB_BOUNCE_SOUNDS.get() && this.m_9236_() instanceof ServerLevel sl) {
                                float pitch = 0.78F + this.f_19796_.m_188501_() * 0.42F;
                                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BOUNCE.get(), SoundSource.PLAYERS, 0.60F, pitch);
                            }
                        }
                        this.state = State.STUCK;
                    } else if (!wallStillThere()) {
                        // A wall that disappears starts a pause of 20 plus m_188503_(21) steps
                        // instead of an immediate fall.
                        this.edgeHangTicks = 20 + this.f_19796_.m_188503_(21);
                        m_20334_(0.0, 0.0, 0.0);
                    }
                }
            }
            case CEILING_STUCK -> {
                // Pre-decrement: with ceilingTicks 58 the chunk hangs for 58 calls and then drops
                // as FLYING with a small upward push of 0.06.
                if (--this.ceilingTicks <= 0) {
                    this.state = State.FLYING;
                    m_20334_(0.0, 0.06, 0.0);
                }
            }
        }
    }

    private void advanceSpin() {
        // The X and Y spin values grow by 12 and 8 times the rate on each flying or sliding step;
        // renderers read them through getSpinX and getSpinY.
        float rate = getSpinRate();
        this.spinX += 12.0F * rate;
        this.spinY += 8.0F * rate;
    }

    private boolean wallStillThere() {
        return this.m_9236_().m_8055_(m_20183_().m_121945_(this.slideFace)).m_280296_();
    }

    private BlockPos supportingSurface(Direction face) {
        // Returns the chunk's own block when its m_60812_ shape is not m_83281_; otherwise
        // BloodSplatEntity.findSolidAnchor searches from the neighbour in the face direction.
        // Snapping, decals and pools all anchor on this block.
        BlockPos own = m_20183_();
        BlockState ownState = this.m_9236_().m_8055_(own);
        if (!ownState.m_60812_(this.m_9236_(), own).m_83281_()) return own;
        return BloodSplatEntity.findSolidAnchor(this.m_9236_(), own.m_121945_(face), face);
    }

    private void snapFlushToSurface(Direction face) {
        // Only UP and DOWN move the chunk. Other faces, and any exception during the lookup, leave
        // the position unchanged.
        try {
            BlockPos solidPos = supportingSurface(face);
            BlockState state = this.m_9236_().m_8055_(solidPos);
            VoxelShape shape = state.m_60812_(this.m_9236_(), solidPos);
            // When the first shape is m_83281_, the m_60808_ shape is tried, and if that is too, a
            // full unit box supplies the bounds.
            if (shape.m_83281_()) shape = state.m_60808_(this.m_9236_(), solidPos);
            AABB bounds = shape.m_83281_() ? new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0) : shape.m_83215_();
            double nx = m_20185_();
            double ny = m_20186_();
            double nz = m_20189_();
            double eps = 0.015;
            if (face == Direction.UP) {
                double ceilingBottom = solidPos.m_123342_() + bounds.f_82289_;
                // On a ceiling the centre sits half a size plus 0.015 below the bounds' bottom: a
                // block at y 70 with bounds from 0 and size 0.2 puts y at 69.885.
                ny = ceilingBottom - this.size * 0.5 - eps;
                m_6034_(nx, ny, nz);
            } else if (face == Direction.DOWN) {
                double floorTop = solidPos.m_123342_() + bounds.f_82292_;
                // On a floor the centre sits half a size plus 0.015 above the bounds' top: a full
                // block at y 63 with size 0.2 gives 64 + 0.1 + 0.015 = 64.115.
                ny = floorTop + this.size * 0.5 + eps;
                m_6034_(nx, ny, nz);
            }
        } catch (Exception ignored) {}
    }

    private void trySpawnPool(Direction face) {
        // Pools appear only on floors, never for bones, and only on the server.
        if (face != Direction.DOWN) return;
        if (this.kind == Kind.BONE) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        float chance;
        try {
            // The percentage becomes a 0 to 1 threshold, with 0.45 if the setting can't be read;
            // the pool is skipped whenever the roll exceeds it.
            chance = GoreSettings.POOL_CHANCE_PERCENT.get() / 100.0F;
        } catch (Exception e) {
            chance = 0.45F;
        }
        if (this.f_19796_.m_188501_() > chance) return;
        BlockPos solidPos = supportingSurface(face);
        BloodPoolEntity.place(sl, solidPos, this.m_20182_(), this.bloodR, this.bloodG, this.bloodB);
    }

    private void onBounce(double impact, Direction face) {
        // Bones play their sound at volume 0.45 + 0.65 × impact capped at 0.95 and burst at half
        // the impact. Other kinds place a decal first, then use 0.48 + 0.68 × impact capped at 1.0
        // with a full burst. Impact 0.5 gives volumes 0.775 and 0.82.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (this.kind == Kind.BONE) {
            if (GoreSettings.GIB_BOUNCE_SOUNDS.get()) {
                float volume = (float) Math.min(0.95, 0.45 + impact * 0.65);
                float pitch = 0.88F + this.f_19796_.m_188501_() * 0.45F;
                serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11711_, SoundSource.PLAYERS, volume, pitch);
            }
            burst(impact * 0.5);
            return;
        }
        placeDecal(face, false);
        if (GoreSettings.GIB_BOUNCE_SOUNDS.get()) {
            float volume = (float) Math.min(1.0, 0.48 + impact * 0.68);
            float pitch = 0.78F + this.f_19796_.m_188501_() * 0.42F;
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BOUNCE.get(), SoundSource.PLAYERS, volume, pitch);
        }
        burst(impact);
    }

    private void placeDecal(Direction face, boolean smear) {
        // smear is true only when called from trail. Decals need SPLAT_DECALS and the server, and
        // they anchor on the block from supportingSurface, facing m_122424_ of the hit face.
        if (!GoreSettings.SPLAT_DECALS.get()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos solidPos = supportingSurface(face);
        Direction decalFacing = face.m_122424_();
        BloodSplatEntity.place(serverLevel, solidPos, decalFacing, this.m_20182_(), smear, this.bloodR, this.bloodG, this.bloodB);
    }

    private void trail() {
        // Every call leaves a smear decal. Every fourth slide frame also emits one dust particle:
        // body colour darkened by 0.6 + 0.06 × (seed & 3), size 0.15 + 0.04 × ((seed >> 3) & 3),
        // pushed 0.025 away from the wall and drifting down at -0.06.
        if (!GoreSettings.GIB_SLIDE_TRAILS.get()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        placeDecal(this.slideFace, true);
        if (this.slideFrames % 4 != 0) return;
        float shade = 0.6F + (this.seed & 0x3) * 0.06F;
        Vector3f away = this.slideFace.m_122424_().m_253071_().mul(0.025F);
        serverLevel.m_7106_(
                new DustParticleOptions(new Vector3f(Math.min(1f, this.r / 255f * shade), Math.min(1f, this.g / 255f * shade), Math.min(1f, this.b / 255f * shade)), 0.15f + ((this.seed >> 3) & 0x3) * 0.04f),
                m_20185_() + away.x() + (this.f_19796_.m_188500_() - 0.5) * this.size,
                m_20186_() - this.size * 0.25,
                m_20189_() + away.z() + (this.f_19796_.m_188500_() - 0.5) * this.size,
                0.0, -0.06, 0.0);
    }

    private void burst(double impact) {
        // The droplet count is 3 plus the truncated impact × 5, so impact 0.5 gives 5. Each colour
        // channel is clamped at 1 after shading.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        int droplets = 3 + (int)(impact * 5.0);
        for (int i = 0; i < droplets; i++) {
            float shade = 0.6F + this.f_19796_.m_188501_() * 0.4F;
            serverLevel.m_7106_(
                    new DustParticleOptions(new Vector3f(Math.min(1f, this.r / 255f * shade), Math.min(1f, this.g / 255f * shade), Math.min(1f, this.b / 255f * shade)), 0.4f + this.f_19796_.m_188501_() * 0.5f),
                    m_20185_(), m_20186_(), m_20189_(),
                    (this.f_19796_.m_188500_() - 0.5) * 0.25, (this.f_19796_.m_188500_() - 0.5) * 0.25, (this.f_19796_.m_188500_() - 0.5) * 0.25);
        }
    }
}
