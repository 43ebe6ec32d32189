// Stand-in for Minecraft's Entity (host, not rebuilt): position, motion, a box, and a move that stops
// at block collision boxes axis by axis.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;
    private float yRot;
    public double f_19790_, f_19791_, f_19792_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19794_;
    public boolean f_19811_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    public void m_8119_() {}

    /**
     * Both are true here, while Minecraft's base Entity returns false for each and living entities
     * turn them on.
     */
    public boolean m_6087_() { return true; }
    public boolean m_6094_() { return true; }
    public boolean m_5829_() { return false; }
    public void m_7334_(Entity other) {}

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /**
     * Always 85% of the height here; in Minecraft many entities, players among them, set their own
     * eye height.
     */
    public Vec3 m_146892_() { return new Vec3(x, y + m_20206_() * 0.85, z); }
    public float m_20206_() { return type.m_20679_(); }
    public AABB m_20191_() {
        double half = type.m_20678_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public Vec3 m_20184_() { return deltaMovement; }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public Direction m_6350_() {
        int quarter = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return new Direction[] { Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST }[quarter];
    }
    public boolean m_5833_() { return false; }
    /**
     * Always false here; Minecraft reads the invisible flag from synced data.
     */
    public boolean m_20145_() { return false; }

    /**
     * Only sets the flag here; Minecraft's discard also takes the entity out of its level through
     * the level callback.
     */
    public void m_146870_() { removed = true; }
    public boolean m_213877_() { return removed; }

    /** Remembers the position the entity had before this tick. */
    public void rememberOldPosition() { f_19790_ = x; f_19791_ = y; f_19792_ = z; }

    public void m_6478_(MoverType type, Vec3 delta) {
        if (f_19794_) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        AABB box = m_20191_();
        AABB reach = new AABB(box.f_82288_ + Math.min(0, delta.f_82479_), box.f_82289_ + Math.min(0, delta.f_82480_),
                box.f_82290_ + Math.min(0, delta.f_82481_), box.f_82291_ + Math.max(0, delta.f_82479_),
                box.f_82292_ + Math.max(0, delta.f_82480_), box.f_82293_ + Math.max(0, delta.f_82481_));
        java.util.List<AABB> walls = new java.util.ArrayList<>();
        for (int bx = (int) Math.floor(reach.f_82288_) - 1; bx <= (int) Math.floor(reach.f_82291_) + 1; bx++)
            for (int by = (int) Math.floor(reach.f_82289_) - 1; by <= (int) Math.floor(reach.f_82292_) + 1; by++)
                for (int bz = (int) Math.floor(reach.f_82290_) - 1; bz <= (int) Math.floor(reach.f_82293_) + 1; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (!shape.m_83281_()) walls.add(shape.m_83215_().move(bx, by, bz));
                }
        // Always Y, then X, then Z here; Minecraft clips Z before X when the Z motion is larger,
        // and also steps up low ledges.
        double dy = clip(walls, box, 1, delta.f_82480_);
        box = box.move(0, dy, 0);
        double dx = clip(walls, box, 0, delta.f_82479_);
        box = box.move(dx, 0, 0);
        double dz = clip(walls, box, 2, delta.f_82481_);
        m_6034_(x + dx, y + dy, z + dz);
        f_19862_ = dx != delta.f_82479_ || dz != delta.f_82481_;
        f_19863_ = dy != delta.f_82480_;
        onGround = f_19863_ && delta.f_82480_ < 0;
        deltaMovement = new Vec3(dx != delta.f_82479_ ? 0 : deltaMovement.f_82479_, dy != delta.f_82480_ ? 0 : deltaMovement.f_82480_,
                dz != delta.f_82481_ ? 0 : deltaMovement.f_82481_);
    }

    private static double clip(java.util.List<AABB> walls, AABB box, int axis, double d) {
        double[] lo = { box.f_82288_, box.f_82289_, box.f_82290_ }, hi = { box.f_82291_, box.f_82292_, box.f_82293_ };
        for (AABB w : walls) {
            double[] wlo = { w.f_82288_, w.f_82289_, w.f_82290_ }, whi = { w.f_82291_, w.f_82292_, w.f_82293_ };
            boolean overlaps = true;
            for (int a = 0; a < 3; a++)
                if (a != axis && (whi[a] <= lo[a] || wlo[a] >= hi[a])) overlaps = false;
            if (!overlaps) continue;
            if (d > 0 && wlo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, wlo[axis] - hi[axis]);
            else if (d < 0 && whi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, whi[axis] - lo[axis]);
        }
        return d;
    }

    /** Entity save: position, motion and the entity's own data. */
    public CompoundTag save() {
        // Only Pos, UUID and the entity's own data go in here; Minecraft's save also writes
        // motion, rotation, fire, air and more.
        CompoundTag tag = new CompoundTag();
        tag.put("Pos", new double[] { x, y, z });
        tag.put("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    /** Entity load: the counterpart of {@link #save()}. */
    public void load(CompoundTag tag) {
        if (tag.get("Pos") instanceof double[] pos) m_6034_(pos[0], pos[1], pos[2]);
        if (tag.get("UUID") instanceof UUID id) uuid = id;
        m_7378_(tag);
    }
}
