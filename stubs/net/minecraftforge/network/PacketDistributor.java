// Stand-in for Forge's PacketDistributor (host, not rebuilt): names the client levels a message reaches.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** Everyone tracking the entity: here, the client connected to the entity's level. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity ->
            entity.m_9236_() instanceof ServerLevel level && level.client() != null ? List.of(level.client()) : List.of());

    private final Function<T, List<ClientLevel>> targets;

    private PacketDistributor(Function<T, List<ClientLevel>> targets) { this.targets = targets; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(targets.apply(input.get())); }

    public record PacketTarget(List<ClientLevel> clients) {}
}
