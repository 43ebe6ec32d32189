package com.jalnevia.taczgore;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

/** Starts the mod through the host stand-in once per test JVM and builds small worlds for it. */
final class GoreWorld {
    private static ModLoader loader;
    private static long clock = 1000;

    private GoreWorld() {}

    static synchronized ModLoader start() {
        if (loader == null) {
            try {
                loader = ModLoader.load(TaczVoxelGore.class, Files.createTempDirectory("taczgore"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return loader;
    }

    /** A level with a stone floor at y 0 over x and z from -r to r, at a game time no other level used. */
    static ServerLevel floor(int r) {
        start();
        ServerLevel level = new ServerLevel();
        level.setGameTime(clock += 1000);
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) stone(level, x, 0, z);
        return level;
    }

    /** A {@link #floor} level with one client level connected, both at the same game time. */
    static ServerLevel connected(int r) {
        ServerLevel level = floor(r);
        ClientLevel client = new ClientLevel();
        client.setGameTime(level.m_46467_());
        level.connect(client);
        return level;
    }

    static void stone(Level level, int x, int y, int z) {
        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
    }

    static Mob mob(ServerLevel level, EntityType<Mob> type, double x, double y, double z) {
        Mob mob = type.m_20615_(level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    /** What the gun mod does: the damage first, then its hurt event, and its kill event when it was fatal. */
    static void shoot(LivingEntity victim, float damage, boolean headShot) {
        boolean alive = victim.m_21223_() > 0;
        victim.hurt(damage);
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(null, victim, null, damage, headShot));
        if (alive && victim.m_21223_() <= 0)
            MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(null, victim, null, damage, headShot));
    }

    static <T extends Entity> List<T> all(Level level, Class<T> type) {
        return level.m_45976_(type, new AABB(-64, -64, -64, 64, 64, 64));
    }

    static void tick(Level level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    /** Ticks the server level and its connected client level. */
    static void tickBoth(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            level.client().tick();
        }
    }
}
