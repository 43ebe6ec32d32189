/*
 * Defines a blood splat entity that lies against one face of a block, with a face direction,
 * colour, scale, rotation, texture variant, smear flag and lifetime. The static place method
 * limits how many splats are made per value of m_46467_ using two static counters. It keeps the
 * number of splats in a 16-block cube capped by removing the one with the highest age. It then
 * picks an anchor with findSolidAnchor, positions the splat on that face, randomises its look and
 * spawns it. Fields round-trip through the tag and spawn data methods in matching order, and age
 * drives removal in m_8119_ as well as getLifeFrac and getSpawnFrac.
 */
package com.jalnevia.taczgore.entity;

import com.jalnevia.taczgore.config.GoreSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/**
 * Small blood splat lying flush against the block face it hit. Smears use
 * their own texture variant and are not rotated.
 */
public class BloodSplatEntity extends Entity implements IEntityAdditionalSpawnData {

    /**
     * Being static, these two fields are shared by every splat in every level. They hold the
     * m_46467_ value of the last counted placement and how many placements were counted at it.
     */
    private static long lastSplatTick = -1L;
    private static int splatsThisTick = 0;

    private Direction direction = Direction.UP;
    private int bloodR = 158, bloodG = 16, bloodB = 12;
    private float scale = 0.5f;
    private int rotation;
    /**
     * variant is clamped to 0..9 on load; place only produces 0 to 8, where 8 is used for smears.
     */
    private int variant;
    private boolean smear;
    private int age, maxLife = 600;

    public BloodSplatEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public BloodSplatEntity(Level level, double x, double y, double z, Direction direction,
                            int r, int g, int b, float scale, int rotation, int variant,
                            boolean smear, int maxLife) {
        this(ModEntityTypes.BLOOD_SPLAT.get(), level);
        this.m_6034_(x, y, z);
        this.direction = direction;
        this.bloodR = r;
        this.bloodG = g;
        this.bloodB = b;
        this.scale = scale;
        this.rotation = rotation;
        this.variant = variant;
        this.smear = smear;
        this.maxLife = maxLife;
        this.age = 0;
    }

    @Override protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) {
        try {
            // The direction is stored as its ordinal; an out-of-range ordinal throws, is caught,
            // and falls back to UP.
            direction = tag.m_128441_("direction")
                    ? Direction.values()[tag.m_128451_("direction")] : Direction.UP;
        } catch (Exception e) { direction = Direction.UP; }
        bloodR = tag.m_128441_("bloodR") ? tag.m_128451_("bloodR") : 158;
        bloodG = tag.m_128441_("bloodG") ? tag.m_128451_("bloodG") : 16;
        bloodB = tag.m_128441_("bloodB") ? tag.m_128451_("bloodB") : 12;
        scale = tag.m_128441_("scale") ? tag.m_128457_("scale") : 0.5f;
        rotation = tag.m_128441_("rotation") ? tag.m_128451_("rotation") : 0;
        variant = tag.m_128441_("variant") ? tag.m_128451_("variant") : 0;
        // A missing smear key reads as false.
        smear = tag.m_128441_("smear") && tag.m_128471_("smear");
        age = tag.m_128441_("age") ? tag.m_128451_("age") : 0;
        maxLife = tag.m_128441_("maxLife") ? tag.m_128451_("maxLife") : 600;
        // The clamp keeps a saved variant within 0..9, so 12 becomes 9 and -3 becomes 0.
        if (variant < 0) variant = 0;
        if (variant > 9) variant = 9;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("direction", direction.ordinal());
        tag.m_128405_("bloodR", bloodR);
        tag.m_128405_("bloodG", bloodG);
        tag.m_128405_("bloodB", bloodB);
        tag.m_128350_("scale", scale);
        tag.m_128405_("rotation", rotation);
        tag.m_128405_("variant", variant);
        tag.m_128379_("smear", smear);
        tag.m_128405_("age", age);
        tag.m_128405_("maxLife", maxLife);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // The direction is sent as a single byte and the rest follow in the order readSpawnData
        // reads them.
        buf.writeByte(direction.ordinal());
        buf.writeInt(bloodR);
        buf.writeInt(bloodG);
        buf.writeInt(bloodB);
        buf.writeFloat(scale);
        buf.writeInt(rotation);
        buf.writeInt(variant);
        buf.writeBoolean(smear);
        buf.writeInt(age);
        buf.writeInt(maxLife);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        try {
            int d = buf.readByte();
            Direction[] vals = Direction.values();
            // readByte returns a signed value, so this check turns negative or too-large ordinals
            // into UP instead of indexing out of range.
            direction = (d >= 0 && d < vals.length) ? vals[d] : Direction.UP;
            bloodR = buf.readInt();
            bloodG = buf.readInt();
            bloodB = buf.readInt();
            scale = buf.readFloat();
            rotation = buf.readInt();
            variant = buf.readInt();
            smear = buf.readBoolean();
            age = buf.readInt();
            maxLife = buf.readInt();
        } catch (Exception ignored) {
            // On failure only the direction is reset, and the other fields keep whatever was read
            // or their defaults.
            direction = Direction.UP;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        // The same rule applies as for the pool: with maxLife 600, the 601st call is the first to
        // call m_146870_.
        if (age > maxLife) this.m_146870_();
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }

    /**
     * Returns the stored face instead of the inherited result.
     */
    @Override public Direction m_6350_() { return direction; }
    public int getBloodR() { return bloodR; }
    public int getBloodG() { return bloodG; }
    public int getBloodB() { return bloodB; }
    public float getScale() { return scale; }
    public int getRotation() { return rotation; }
    public int getVariant() { return variant; }
    public boolean isSmear() { return smear; }
    public int getAge() { return age; }
    public int getMaxLife() { return maxLife; }

    /** 1 → 0 across the whole life (renderer fades near the end). */
    public float getLifeFrac() {
        // The guard for maxLife 0 or less avoids dividing by zero.
        return maxLife <= 0 ? 0 : (float) (maxLife - age) / (float) maxLife;
    }

    /** 0 → 1 over the first few ticks so the splat "lands" then holds. */
    public float getSpawnFrac() {
        // The value reaches 1 at age 8 and stays there; for example, age 2 gives 0.25.
        return Math.min(1.0f, age / 8.0f);
    }

    /**
     * Find a solid anchor: walk up to three blocks in {@code into} until a block has a
     * collision shape or a non-replaceable visual shape; falls back to {@code start}.
     */
    public static BlockPos findSolidAnchor(Level level, BlockPos start, Direction into) {
        BlockPos cur = start;
        // Checks at most three positions: start and the next two steps in the into direction.
        for (int i = 0; i < 3; i++) {
            BlockState state = level.m_8055_(cur);
            if (!state.m_60812_(level, cur).m_83281_()) return cur;
            VoxelShape visual = state.m_60808_(level, cur);
            // A block with an empty collision shape still qualifies when its visual shape is not
            // empty and m_247087_ is false.
            if (!visual.m_83281_() && !state.m_247087_()) return cur;
            cur = cur.m_121945_(into);
        }
        // When no position qualifies, start is returned unchanged, and place can still reject it
        // later.
        return start;
    }

    /** Attempts placement. Returns true if a splat was spawned. */
    public static boolean place(ServerLevel level, BlockPos solidPos, Direction facing,
                                Vec3 impact, boolean smear, int r, int g, int b) {
        if (!GoreSettings.SPLAT_DECALS.get()) return false;
        // The first call at a new m_46467_ value resets the count, so the limit applies per time
        // value rather than per level.
        if (level.m_46467_() != lastSplatTick) {
            lastSplatTick = level.m_46467_();
            splatsThisTick = 0;
        }
        // Once SPLAT_MAX_PER_TICK splats are counted at the current time, further calls return
        // false; with a limit of 4, the fifth call at the same time is refused.
        if (splatsThisTick >= GoreSettings.SPLAT_MAX_PER_TICK.get()) return false;

        // The cap counts splats in a 16-block cube around the impact. At or above max, exactly one
        // splat, the one with the highest age, is removed per splat placed.
        int max = GoreSettings.SPLAT_MAX_ON_SCREEN.get();
        // The box spans 8 blocks each way from the impact.
        AABB capBox = new AABB(impact.f_82479_ - 8, impact.f_82480_ - 8, impact.f_82481_ - 8,
                impact.f_82479_ + 8, impact.f_82480_ + 8, impact.f_82481_ + 8);
        List<BloodSplatEntity> nearbySplats = level.m_45976_(BloodSplatEntity.class, capBox);
        BloodSplatEntity oldest = null;
        // oldest stays null below the cap or when the list is empty. With a max of 0, an oldest is
        // picked whenever any splat is nearby.
        if (nearbySplats.size() >= max) {
            // Find the oldest
            // Starting at -1 lets a splat of age 0 still be chosen. On equal ages the first one
            // found wins.
            int oldestAge = -1;
            for (BloodSplatEntity s : nearbySplats) {
                if (s.getAge() > oldestAge) {
                    oldestAge = s.getAge();
                    oldest = s;
                }
            }
        }

        // The anchor search starts at solidPos, and its result replaces solidPos for the rest of
        // placement.
        solidPos = findSolidAnchor(level, solidPos, facing.m_122424_());
        BlockState state = level.m_8055_(solidPos);
        // Returning here, or at the crowd check, happens before the counter increments or the
        // oldest is removed, so a rejected call changes nothing.
        if (state.m_60795_()) return false;

        // The shape falls back the same way as in the pool: collision shape, then the other shape,
        // then a full unit cube.
        VoxelShape shape = state.m_60812_(level, solidPos);
        if (shape.m_83281_()) shape = state.m_60808_(level, solidPos);
        AABB bb = shape.m_83281_() ? new AABB(0, 0, 0, 1, 1, 1) : shape.m_83215_();

        // Non-smear splats: skip when the spot is already crowded
        if (!smear) {
            AABB near = new AABB(impact.f_82479_ - 1.0, impact.f_82480_ - 1.0, impact.f_82481_ - 1.0,
                    impact.f_82479_ + 1.0, impact.f_82480_ + 1.0, impact.f_82481_ + 1.0);
            // Up to seven splats may already be in the 2-block cube before this call returns
            // false; smears skip the check.
            if (level.m_45976_(BloodSplatEntity.class, near).size() > 7) return false;
        }

        double eps = 0.015; // float beyond the block face (no z-fighting)
        // The masked hash scaled by 1/1024 and 0.002 adds between 0 and just under 0.002.
        double zFight = ((solidPos.hashCode() & 1023) / 1024.0) * 0.002; // per-position tie-breaker
        double sx = impact.f_82479_, sy = impact.f_82480_, sz = impact.f_82481_;
        // Anchor the entity on the face plane, clamped inside the face bounds
        switch (facing) {
            case UP -> {
                // On each face, the coordinate across the face is set to that side of bb with eps
                // and zFight pushing outward. The other two coordinates are clamped to the face
                // bounds inset by 0.02.
                sy = solidPos.m_123342_() + bb.f_82292_ + eps + zFight;
                sx = Mth.m_14008_(impact.f_82479_, solidPos.m_123341_() + bb.f_82288_ + 0.02, solidPos.m_123341_() + bb.f_82291_ - 0.02);
                sz = Mth.m_14008_(impact.f_82481_, solidPos.m_123343_() + bb.f_82290_ + 0.02, solidPos.m_123343_() + bb.f_82293_ - 0.02);
            }
            case DOWN -> {
                // Faces on the low side subtract the offsets, so the splat still sits just outside
                // the shape.
                sy = solidPos.m_123342_() + bb.f_82289_ - eps - zFight;
                sx = Mth.m_14008_(impact.f_82479_, solidPos.m_123341_() + bb.f_82288_ + 0.02, solidPos.m_123341_() + bb.f_82291_ - 0.02);
                sz = Mth.m_14008_(impact.f_82481_, solidPos.m_123343_() + bb.f_82290_ + 0.02, solidPos.m_123343_() + bb.f_82293_ - 0.02);
            }
            case NORTH -> {
                sz = solidPos.m_123343_() + bb.f_82290_ - eps - zFight;
                sx = Mth.m_14008_(impact.f_82479_, solidPos.m_123341_() + bb.f_82288_ + 0.02, solidPos.m_123341_() + bb.f_82291_ - 0.02);
                sy = Mth.m_14008_(impact.f_82480_, solidPos.m_123342_() + bb.f_82289_ + 0.02, solidPos.m_123342_() + bb.f_82292_ - 0.02);
            }
            case SOUTH -> {
                sz = solidPos.m_123343_() + bb.f_82293_ + eps + zFight;
                sx = Mth.m_14008_(impact.f_82479_, solidPos.m_123341_() + bb.f_82288_ + 0.02, solidPos.m_123341_() + bb.f_82291_ - 0.02);
                sy = Mth.m_14008_(impact.f_82480_, solidPos.m_123342_() + bb.f_82289_ + 0.02, solidPos.m_123342_() + bb.f_82292_ - 0.02);
            }
            case WEST -> {
                sx = solidPos.m_123341_() + bb.f_82288_ - eps - zFight;
                sz = Mth.m_14008_(impact.f_82481_, solidPos.m_123343_() + bb.f_82290_ + 0.02, solidPos.m_123343_() + bb.f_82293_ - 0.02);
                sy = Mth.m_14008_(impact.f_82480_, solidPos.m_123342_() + bb.f_82289_ + 0.02, solidPos.m_123342_() + bb.f_82292_ - 0.02);
            }
            case EAST -> {
                sx = solidPos.m_123341_() + bb.f_82291_ + eps + zFight;
                sz = Mth.m_14008_(impact.f_82481_, solidPos.m_123343_() + bb.f_82290_ + 0.02, solidPos.m_123343_() + bb.f_82293_ - 0.02);
                sy = Mth.m_14008_(impact.f_82480_, solidPos.m_123342_() + bb.f_82289_ + 0.02, solidPos.m_123342_() + bb.f_82292_ - 0.02);
            }
        }

        // Tone near-white blood down to a slightly darker tint.
        if (r > 245 && g > 245 && b > 245) {
            // This applies only when all three channels exceed 245; for example, 250, 250, 250
            // becomes 220, 210, 210.
            r = 220; g = 210; b = 210;
        }

        RandomSource rnd = level.m_213780_();
        int variant = smear ? 8 : rnd.m_188503_(8); // 0-7 small, 8 smear
        // Smears always get rotation 0, and other splats get 0 to 359.
        int rotation = smear ? 0 : rnd.m_188503_(360);
        // Smear scale ranges from 0.35 to 0.46 and other splats from 0.42 to 0.60, both in steps
        // of 0.01.
        float scale = smear ? 0.35f + rnd.m_188503_(12) / 100f : 0.42f + rnd.m_188503_(19) / 100f;
        int maxLife = 600;
        // If reading the setting throws, the 600 default stays.
        try { maxLife = GoreSettings.SPLAT_LIFE_TICKS.get(); } catch (Exception ignored) { }

        BloodSplatEntity splat = new BloodSplatEntity(level, sx, sy, sz, facing,
                r, g, b, scale, rotation, variant, smear, maxLife);
        // The counter rises only here, after every rejection point, so the per-time limit counts
        // only splats that are actually spawned.
        splatsThisTick++;
        // The oldest goes only once the new splat has passed the anchor and crowding checks.
        if (oldest != null) oldest.m_146870_();
        level.m_7967_(splat);
        return true;
    }
}
