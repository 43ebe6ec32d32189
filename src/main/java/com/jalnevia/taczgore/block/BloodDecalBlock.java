/*
 * A thin, invisible block that marks a blood decal on a face of a neighbouring block. FACING
 * points from the supporting block into the decal's cell, and SMEAR selects the smear look. The
 * look and the lifetime live in BloodDecalBlockEntity, which is ticked on both sides. The
 * server-side place() checks that the cell is free, that the support passes its check, and that
 * decals nearby are not too dense. It then sets the state, writes the impact offset and colour
 * into the block entity, and pushes an update to clients. Outside place(), the decal removes
 * itself when its support stops passing the survival check.
 */
package com.jalnevia.taczgore.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BloodDecalBlock extends Block implements EntityBlock {
    /**
     * Direction from the supporting block to the decal cell; the support is always at the opposite
     * side.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public static final BooleanProperty SMEAR = BooleanProperty.m_61465_("smear");

    private static final VoxelShape SHAPE_UP = m_49796_(0, 0, 0, 16, 1, 16);
    private static final VoxelShape SHAPE_DOWN = m_49796_(0, 15, 0, 16, 16, 16);
    private static final VoxelShape SHAPE_NORTH = m_49796_(0, 0, 15, 16, 16, 16);
    private static final VoxelShape SHAPE_SOUTH = m_49796_(0, 0, 0, 16, 16, 1);
    private static final VoxelShape SHAPE_WEST = m_49796_(15, 0, 0, 16, 16, 16);
    private static final VoxelShape SHAPE_EAST = m_49796_(0, 0, 0, 1, 16, 16);

    public BloodDecalBlock() {
        super(Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60966_()
                .m_60910_()
                .m_60955_()
                .m_60918_(SoundType.f_56752_)
                .m_278166_(PushReaction.DESTROY));
        // Default state faces UP (decal lying on the block below) and is not a smear.
        m_49959_(m_49965_().m_61090_().m_61124_(FACING, Direction.UP).m_61124_(SMEAR, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, SMEAR);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns a 1/16-thick slab flush with the support. For example, UP gives y 0..1 at the
        // bottom of the cell, and NORTH gives z 15..16, against the block to the south.
        return switch (state.m_61143_(FACING)) {
            case UP -> SHAPE_UP;
            case DOWN -> SHAPE_DOWN;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This shape ignores the facing and is the same for every state.
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Nothing is drawn from a block model; the decal's look comes only from its block entity's
        // data.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BloodDecalBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only when the requested type is BLOOD_DECAL; no level-side check is
        // made, so the block entity ticks on client and server alike.
        return BloodDecalBlock.<BloodDecalBlockEntity, T>tickerHelper(type, ModBlockEntities.BLOOD_DECAL.get(),
                (tickLevel, tickPos, tickState, tickEntity) -> BloodDecalBlockEntity.tick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Nullable
    private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> tickerHelper(
            BlockEntityType<A> type, BlockEntityType<E> check, BlockEntityTicker<? super E> ticker) {
        // The unchecked cast holds because the two types were just compared equal; any other type
        // gets null, meaning no ticking.
        return check == type ? (BlockEntityTicker<A>) ticker : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The support is the neighbour opposite FACING, tested with the same check place() applies
        // to solidPos.
        BlockPos attachedTo = pos.m_121945_(state.m_61143_(FACING).m_122424_());
        return level.m_8055_(attachedTo).m_280296_();
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change on the support side can remove the decal; it then becomes air. Changes on
        // any other side go to the default handling.
        if (direction == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    /** Orthonormal in-plane tangent A for the clamp logic (depends only on face normal). */
    public static Vec3 tangentA(Direction facing) {
        // The tangent (-nz, 0, nx) is the normal turned a quarter turn about Y. NORTH (0,0,-1)
        // gives (1,0,0), and EAST gives (0,0,1).
        Vec3 normal = Vec3.m_82528_(facing.m_122436_());
        Vec3 tangent = new Vec3(-normal.f_82481_, 0, normal.f_82479_);
        // For UP and DOWN the formula yields a zero vector, so (1,0,0) is used instead.
        if (tangent.m_82556_() < 0.5) {
            tangent = new Vec3(1, 0, 0);
        }
        return tangent.m_82541_();
    }

    public static Vec3 tangentB(Direction facing) {
        Vec3 normal = Vec3.m_82528_(facing.m_122436_());
        // Normal crossed with tangent A gives the second in-plane axis. For UP that is
        // (0,1,0)×(1,0,0) = (0,0,-1), so the axes stay perpendicular for every facing.
        return normal.m_82537_(tangentA(facing));
    }

    /**
     * Place a decal against solidPos' face toward {@code facing}, with the exact
     * hit point {@code impact} baked in. Returns false if the spot is
     * occupied/unsupported or already saturated.
     */
    public static boolean place(ServerLevel level, BlockPos solidPos, Direction facing,
                                Vec3 impact, boolean smear, int cr, int cg, int cb) {
        BlockPos cell = solidPos.m_121945_(facing);
        BlockState existing = level.m_8055_(cell);
        // The decal cell must be air or a replaceable block; anything else rejects the placement.
        if (!existing.m_60795_() && !existing.m_247087_()) return false;
        if (!level.m_8055_(solidPos).m_280296_()) return false;

        // Counts decal blocks in the 3×3×3 cube around the cell. The method bails out on the
        // seventh, so at most six are allowed.
        int nearby = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (level.m_8055_(cell.m_7918_(dx, dy, dz)).m_60734_() == ModBlocks.BLOOD_DECAL.get()) {
                        if (++nearby > 6) return false;
                    }

        // Flag 3 both notifies neighbours and sends the change to clients. Setting the state
        // creates the block entity that the next line fetches.
        level.m_7731_(cell,
                ModBlocks.BLOOD_DECAL.get().m_49966_().m_61124_(FACING, facing).m_61124_(SMEAR, smear), 3);
        // Offset and colour are written after creation, so the entity is marked changed and the
        // block update is resent to push the new data to clients.
        if (level.m_7702_(cell) instanceof BloodDecalBlockEntity decal) {
            decal.setOffsetsFromImpact(impact);
            decal.setBloodColor(cr, cg, cb);
            decal.m_6596_();
            level.m_7260_(cell, decal.m_58900_(), decal.m_58900_(), 3);
        }
        return true;
    }

    // Places a decal with the default blood colour (158,16,12).
    public static boolean place(ServerLevel level, BlockPos solidPos, Direction facing,
                                Vec3 impact, boolean smear) {
        // This colour matches the defaults in BloodDecalBlockEntity.
        return place(level, solidPos, facing, impact, smear, 158, 16, 12);
    }
}
