// Stand-in for Minecraft's Level (host, not rebuilt): blocks, block entities with tickers, entities,
// game time, and the particles and sounds played, kept for reading.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class Level implements LevelAccessor {
    public record Particle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}

    public record Sound(SoundEvent sound, double x, double y, double z, SoundSource source, float volume, float pitch) {}

    public final boolean f_46443_;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    private long gameTime;
    public final List<Particle> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return gameTime; }

    public void setGameTime(long time) { gameTime = time; }

    public RandomSource m_213780_() { return random; }

    @Override
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets a block, makes its block entity, and lets the six neighbours update their shape. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, neighbour shapes always update recursively, and onPlace, onRemove and
        // neighborChanged never run, unlike the real setBlock.
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            tickers.remove(pos);
            if (state.m_60734_() instanceof EntityBlock block) {
                BlockEntity be = block.m_142194_(pos, state);
                be.m_142339_(this);
                blockEntities.put(pos, be);
                BlockEntityTicker<BlockEntity> ticker = tickerFor(block, state, be.m_58903_());
                if (ticker != null) tickers.put(pos, ticker);
            }
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighbor = m_8055_(neighborPos);
            BlockState updated = neighbor.m_60734_().m_7417_(neighbor, direction.m_122424_(), state, this, neighborPos, pos);
            if (!updated.equals(neighbor)) m_7731_(neighborPos, updated, flags);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> BlockEntityTicker<BlockEntity> tickerFor(EntityBlock block, BlockState state, BlockEntityType<T> type) {
        return (BlockEntityTicker<BlockEntity>) block.m_142354_(this, state, type);
    }

    /**
     * Always places air and ignores the moving flag; the real method places the block of the fluid
     * left at the position, such as water.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /**
     * Does nothing here; the real server level sends the change to watching clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * Always accepts the entity and posts no join event, unlike the real method, which can refuse
     * it.
     */
    public boolean m_7967_(Entity entity) {
        entity.rememberOldPosition();
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    public List<Entity> entities() { return List.copyOf(entities); }

    public Map<BlockPos, BlockEntity> blockEntities() { return Map.copyOf(blockEntities); }

    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z, dx, dy, dz));
    }

    /**
     * Only records the sound; nothing is played or sent to players.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, x, y, z, source, volume, pitch));
    }

    /** One game tick: entities, then block entity tickers, then discarded entities leave. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_213877_()) continue;
            entity.m_8119_();
            if (entity instanceof LivingEntity living && !living.m_213877_())
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
            entity.rememberOldPosition();
        }
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : List.copyOf(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(entry.getKey());
            if (be != null && tickers.get(entry.getKey()) == entry.getValue())
                entry.getValue().m_155252_(this, entry.getKey(), be.m_58900_(), be);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_213877_()) {
                entities.remove(entity);
                onRemoved(entity);
            }
        }
    }

    protected void onRemoved(Entity entity) {}
}
