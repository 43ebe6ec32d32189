/*
 * Defines a blood pool entity that lies on a floor block, with a colour, base scale, age and
 * lifetime. The static place methods set these fields. The tag methods save and restore them under
 * matching keys, and writeSpawnData and readSpawnData send them to clients in one fixed order.
 * Each call of m_8119_ raises age and calls m_146870_ once age passes maxLife. getCurrentScale,
 * getLifeFrac and getAlpha turn that age into a growing size and a fading opacity. The two place
 * methods differ only in the scale: one picks a random value from 0.85 to 1.40, the other takes
 * the caller's value.
 */
package com.jalnevia.taczgore.entity;

import com.jalnevia.taczgore.config.GoreSettings;

import net.minecraft.core.BlockPos;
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
 * Blood pool lying on top of a floor block. It grows in over its first ticks,
 * fades out during the second half of its life and then despawns.
 */
public class BloodPoolEntity extends Entity implements IEntityAdditionalSpawnData {

    /**
     * Colour defaults are 96, 7, 6, and m_7378_ repeats them for missing keys, so the two places
     * must change together.
     */
    private int bloodR = 96, bloodG = 7, bloodB = 6;
    private float baseScale = 0.9f;
    /**
     * age counts calls of m_8119_, and maxLife is how many calls pass before m_146870_ is called.
     * maxLife is 900 unless the constructor or a saved tag sets it.
     */
    private int age, maxLife = 900;

    public BloodPoolEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public BloodPoolEntity(Level level, double x, double y, double z,
                           int r, int g, int b, float scale, int maxLife) {
        this(ModEntityTypes.BLOOD_POOL.get(), level);
        this.m_6034_(x, y, z);
        this.bloodR = r;
        this.bloodG = g;
        this.bloodB = b;
        this.baseScale = scale;
        this.maxLife = maxLife;
        this.age = 0;
    }

    @Override protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each missing key falls back to the field's declared default, so a tag without some
        // fields still loads.
        bloodR = tag.m_128441_("bloodR") ? tag.m_128451_("bloodR") : 96;
        bloodG = tag.m_128441_("bloodG") ? tag.m_128451_("bloodG") : 7;
        bloodB = tag.m_128441_("bloodB") ? tag.m_128451_("bloodB") : 6;
        baseScale = tag.m_128441_("baseScale") ? tag.m_128457_("baseScale") : 0.9f;
        age = tag.m_128441_("age") ? tag.m_128451_("age") : 0;
        maxLife = tag.m_128441_("maxLife") ? tag.m_128451_("maxLife") : 900;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("bloodR", bloodR);
        tag.m_128405_("bloodG", bloodG);
        tag.m_128405_("bloodB", bloodB);
        tag.m_128350_("baseScale", baseScale);
        tag.m_128405_("age", age);
        tag.m_128405_("maxLife", maxLife);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // The order here (three ints, a float, two ints) must match readSpawnData exactly, and a
        // new field must go into both at the same position.
        buf.writeInt(bloodR);
        buf.writeInt(bloodG);
        buf.writeInt(bloodB);
        buf.writeFloat(baseScale);
        buf.writeInt(age);
        buf.writeInt(maxLife);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        // Any read failure is ignored, so fields read before it keep their new values and the rest
        // keep their constructor defaults.
        try {
            bloodR = buf.readInt();
            bloodG = buf.readInt();
            bloodB = buf.readInt();
            baseScale = buf.readFloat();
            age = buf.readInt();
            maxLife = buf.readInt();
        } catch (Exception e) { }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // With maxLife 900, age is 900 after 900 calls, which does not pass the check; the 901st
        // call makes it 901 and triggers m_146870_. A maxLife of 0 or less triggers it on the
        // first call.
        age++;
        if (age > maxLife) this.m_146870_();
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }

    public int getBloodR() { return bloodR; }
    public int getBloodG() { return bloodG; }
    public int getBloodB() { return bloodB; }

    /** Growing radius with ease-out so it blossoms fast then settles. */
    public float getCurrentScale(float partialTick) {
        // t rises linearly from 0 to 1 over the first 60 age units, and partialTick fills in
        // between calls; after that it stays at 1.
        float t = Mth.m_14036_((age + partialTick) / 60.0f, 0f, 1f);
        // A cubic ease-out turns t = 0.5 into 1 - 0.125 = 0.875, so most of the growth comes
        // early.
        t = 1f - (float) Math.pow(1.0 - t, 3);
        // The scale runs from 0.6 to 1.4 times baseScale; for example, baseScale 1.0 at age 30
        // gives 0.6 + 0.8 * 0.875 = 1.3.
        return baseScale * (0.6f + 0.8f * t);
    }

    /** 1 → 0 over the pool life (drives fade-out). */
    public float getLifeFrac() {
        // The guard for maxLife 0 or less avoids dividing by zero.
        return maxLife <= 0 ? 0 : (float) (maxLife - age) / (float) maxLife;
    }

    /** Full alpha for the first half of life, then fade out. */
    public float getAlpha() {
        float f = getLifeFrac();
        // Dividing by 0.5 doubles the fraction, so alpha is clamped at 1 until half the life is
        // left. For example, maxLife 900 at age 675 gives a fraction of 0.25 and an alpha of 0.5.
        return Math.min(1.0f, f / 0.5f);
    }

    /**
     * Place a blood pool on the floor. {@code impact} is the precise bullet
     * location; {@code floorPos} is the solid block under the shot. Returns
     * true if placed.
     */
    public static boolean place(ServerLevel level, BlockPos floorPos, Vec3 impact,
                                int r, int g, int b) {
        // The method returns false without spawning when SPLAT_DECALS is off, or when m_60795_ is
        // true for the floor state.
        if (!GoreSettings.SPLAT_DECALS.get()) return false;
        BlockState state = level.m_8055_(floorPos);
        if (state.m_60795_()) return false;

        // The collision shape is tried first, then the other shape, and a full unit cube is used
        // when both are empty, so bb always has bounds to place against.
        VoxelShape shape = state.m_60812_(level, floorPos);
        if (shape.m_83281_()) shape = state.m_60808_(level, floorPos);
        AABB bb = shape.m_83281_() ? new AABB(0, 0, 0, 1, 1, 1) : shape.m_83215_();

        double eps = 0.015;
        // The hash masked to 0..1023 and scaled gives an offset from 0 to just under 0.002; for
        // example, a masked value of 512 adds 0.001.
        double zFight = ((floorPos.hashCode() & 1023) / 1024.0) * 0.002; // anti z-fight
        // The height is the block y plus bb.f_82292_ plus eps and zFight, which raises the pool
        // slightly off that surface.
        double sy = floorPos.m_123342_() + bb.f_82292_ + eps + zFight;
        // X and z are clamped to the shape bounds inset by 0.05, which keeps the pool centre over
        // the block even when the impact lies outside it.
        double sx = Mth.m_14008_(impact.f_82479_, floorPos.m_123341_() + bb.f_82288_ + 0.05, floorPos.m_123341_() + bb.f_82291_ - 0.05);
        double sz = Mth.m_14008_(impact.f_82481_, floorPos.m_123343_() + bb.f_82290_ + 0.05, floorPos.m_123343_() + bb.f_82293_ - 0.05);

        // Don't stack pools on top of each other.
        AABB near = new AABB(sx - 1.2, sy - 0.5, sz - 1.2, sx + 1.2, sy + 0.5, sz + 1.2);
        // Placement is refused only when more than three pools are already in the 2.4 by 1 by 2.4
        // box, so a fourth pool can still be added there.
        if (level.m_45976_(BloodPoolEntity.class, near).size() > 3) return false;

        RandomSource rnd = level.m_213780_();
        float scale = 0.85f + rnd.m_188501_() * 0.55f; // 0.85 .. 1.40
        int life = 900;
        // Pools last 300 calls longer than the splat setting, and if reading the setting throws,
        // the 900 default stays.
        try { life = GoreSettings.SPLAT_LIFE_TICKS.get() + 300; } catch (Exception ignored) { }

        BloodPoolEntity e = new BloodPoolEntity(level, sx, sy, sz, r, g, b, scale, life);
        level.m_7967_(e);
        return true;
    }
    /** Overload with an explicit starting scale. */
    public static boolean place(ServerLevel level, BlockPos floorPos, Vec3 impact,
                                int r, int g, int b, float scaleOverride) {
        // The steps are the same as in the other place method, except that scaleOverride replaces
        // the random scale, so any change to placement needs to be made in both to keep them
        // alike.
        if (!GoreSettings.SPLAT_DECALS.get()) return false;
        BlockState state = level.m_8055_(floorPos);
        if (state.m_60795_()) return false;

        VoxelShape shape = state.m_60812_(level, floorPos);
        if (shape.m_83281_()) shape = state.m_60808_(level, floorPos);
        AABB bb = shape.m_83281_() ? new AABB(0, 0, 0, 1, 1, 1) : shape.m_83215_();

        double eps = 0.015;
        double zFight = ((floorPos.hashCode() & 1023) / 1024.0) * 0.002;
        double sy = floorPos.m_123342_() + bb.f_82292_ + eps + zFight;
        double sx = Mth.m_14008_(impact.f_82479_, floorPos.m_123341_() + bb.f_82288_ + 0.05, floorPos.m_123341_() + bb.f_82291_ - 0.05);
        double sz = Mth.m_14008_(impact.f_82481_, floorPos.m_123343_() + bb.f_82290_ + 0.05, floorPos.m_123343_() + bb.f_82293_ - 0.05);

        AABB near = new AABB(sx - 1.2, sy - 0.5, sz - 1.2, sx + 1.2, sy + 0.5, sz + 1.2);
        if (level.m_45976_(BloodPoolEntity.class, near).size() > 3) return false;

        int life = 900;
        try { life = GoreSettings.SPLAT_LIFE_TICKS.get() + 300; } catch (Exception ignored) { }

        BloodPoolEntity e = new BloodPoolEntity(level, sx, sy, sz, r, g, b, scaleOverride, life);
        level.m_7967_(e);
        return true;
    }
}
