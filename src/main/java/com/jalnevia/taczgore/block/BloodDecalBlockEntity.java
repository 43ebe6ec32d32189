/*
 * Per-decal data for the renderer: lifetime, rotation, scale, texture variant, in-plane offset and
 * colour. The constructor derives life jitter, rotation, scale and variant from the cell's hash,
 * so the same cell yields the same values wherever the entity is built. place() then sets the
 * offset and colour. Every field is saved to NBT, and the client update tag is the full save data.
 * Each tick counts life down, and at zero the block is removed.
 */
package com.jalnevia.taczgore.block;

import com.jalnevia.taczgore.config.GoreSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BloodDecalBlockEntity extends BlockEntity {
    private int maxLife;
    private int life;
    private int rotation;
    private float scale;
    private int variant;
    private float offsetU;
    private float offsetV;
    private int bloodR = 158;
    private int bloodG = 16;
    private int bloodB = 12;

    public BloodDecalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLOOD_DECAL.get(), pos, state);
        long seed = pos.hashCode();
        boolean smear = false;
        // The state may lack SMEAR, or the lookup may throw; either way the decal is treated as a
        // splat.
        try { if (state.m_61138_(BloodDecalBlock.SMEAR)) smear = state.m_61143_(BloodDecalBlock.SMEAR); } catch (Exception ex) { smear = false; }
        int lifeTicks = 600;
        // The config value may be unavailable, so 600 ticks is the fallback.
        try { lifeTicks = GoreSettings.SPLAT_LIFE_TICKS.get(); } catch (Exception ignored) {}
        maxLife = lifeTicks;
        // floorMod keeps the jitter in 0..40 even for negative hashes, so life lands in
        // maxLife−20..maxLife+20. A hash of 100 gives 18, so life is 600−2 = 598.
        life = maxLife + ((int) Math.floorMod(seed, 41L) - 20);
        rotation = smear ? 0 : (int) Math.floorMod(seed, 360L);
        // Smears get rotation 0, scale 1.00..1.14 and variant 8. Splats get rotation 0..359, scale
        // 0.42..0.60 and variant 0..7. With hash 100: rotation 100, (100>>4)=6 gives scale 0.48,
        // and (100>>12)=0 gives variant 0.
        scale = smear ? 1.0f + (float) Math.floorMod(seed >> 6, 15L) / 100.0f
                : 0.42f + (float) Math.floorMod(seed >> 4, 19L) / 100.0f;
        variant = smear ? 8 : (int) Math.floorMod(seed >> 12, 8L);
    }

    public void setBloodColor(int r, int g, int b) {
        // Each channel is clamped, so 300 becomes 255 and −5 becomes 0.
        this.bloodR = Math.max(0, Math.min(255, r));
        this.bloodG = Math.max(0, Math.min(255, g));
        this.bloodB = Math.max(0, Math.min(255, b));
        m_6596_();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BloodDecalBlockEntity decal) {
        decal.tickDecal();
    }

    /**
     * Bake the in-plane offset from the exact hit point, clamped onto the cell
     * so the decal never floats into a neighbor. Rotation/scale stay seeded.
     * The cell center is at (pos + .5).
     */
    public void setOffsetsFromImpact(Vec3 impact) {
        // Reads FACING from the current block state, so the decal state must already be set when
        // this is called.
        Direction facing = m_58900_().m_61143_(BloodDecalBlock.FACING);
        Vec3 d = impact.m_82546_(Vec3.m_82512_(this.f_58858_));
        // Projects the offset from the cell centre onto the face's two tangents and clamps each to
        // ±0.42. On an UP decal, a hit 0.9 into the cell gives 0.4, and one at 0.95 is clamped
        // from 0.45 to 0.42. Nothing is marked changed here; place() does that.
        this.offsetU = (float) Mth.m_14008_(d.m_82526_(BloodDecalBlock.tangentA(facing)), -0.42, 0.42);
        this.offsetV = (float) Mth.m_14008_(d.m_82526_(BloodDecalBlock.tangentB(facing)), -0.42, 0.42);
    }

    public float getOffsetU() { return offsetU; }

    public float getOffsetV() { return offsetV; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("offsetU", offsetU);
        tag.m_128350_("offsetV", offsetV);
        tag.m_128405_("bloodR", bloodR);
        tag.m_128405_("bloodG", bloodG);
        tag.m_128405_("bloodB", bloodB);
        tag.m_128405_("life", life);
        tag.m_128405_("maxLife", maxLife);
        tag.m_128405_("variant", variant);
        tag.m_128405_("rotation", rotation);
        tag.m_128350_("scale", scale);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        try {
            // Missing offset or colour keys reset to defaults, but missing life, variant, rotation
            // or scale keep the values derived in the constructor. If an exception is thrown,
            // fields read so far stay set.
            offsetU = tag.m_128441_("offsetU") ? tag.m_128457_("offsetU") : 0;
            offsetV = tag.m_128441_("offsetV") ? tag.m_128457_("offsetV") : 0;
            bloodR = tag.m_128441_("bloodR") ? tag.m_128451_("bloodR") : 158;
            bloodG = tag.m_128441_("bloodG") ? tag.m_128451_("bloodG") : 16;
            bloodB = tag.m_128441_("bloodB") ? tag.m_128451_("bloodB") : 12;
            if (tag.m_128441_("life")) life = tag.m_128451_("life");
            if (tag.m_128441_("maxLife")) maxLife = tag.m_128451_("maxLife");
            if (tag.m_128441_("variant")) variant = tag.m_128451_("variant");
            if (tag.m_128441_("rotation")) rotation = tag.m_128451_("rotation");
            if (tag.m_128441_("scale")) scale = tag.m_128457_("scale");
        }
        catch (Exception ignored) {}
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full save data, so clients receive every field.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Client updates go through the same loading path as saved data.
        m_142466_(tag);
    }

    private void tickDecal() {
        if (f_58857_ == null) return;
        // Each side counts down on its own. The client removes the block only locally, while the
        // server sets air with flag 3 so the removal reaches clients.
        if (--life <= 0) {
            if (f_58857_.f_46443_) {
                f_58857_.m_7471_(f_58858_, false);
            } else {
                f_58857_.m_7731_(f_58858_, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    public int getMaxLife() { return maxLife; }

    public int getLife() { return life; }

    /**
     * Returns 0 when maxLife is zero or less. Otherwise it can start above 1 because of the
     * jitter, e.g. 620/600 ≈ 1.03.
     */
    public float getLifeFrac() { return maxLife <= 0 ? 0.0f : (float) life / (float) maxLife; }

    public int getRotation() { return rotation; }

    public float getScale() { return scale; }

    public int getVariant() { return variant; }

    public int getBloodR() { return bloodR; }

    public int getBloodG() { return bloodG; }

    public int getBloodB() { return bloodB; }

    /** Spawn-in progress 0..1 ramp over 8 ticks, counted from the seeded starting life. */
    public float getSpawnFrac() {
        // Repeats the constructor's jitter formula to recover the starting life; this holds only
        // while maxLife is unchanged since construction. Four ticks in, the result is 0.5, and it
        // stays at 1 from the eighth tick on.
        int startLife = maxLife + ((int) Math.floorMod((long) f_58858_.hashCode(), 41L) - 20);
        return Math.min(1.0f, (float)(startLife - life) / 8.0f);
    }
}
