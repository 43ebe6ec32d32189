// Stand-in for Forge's NetworkHooks (host, not rebuilt): the spawn packet carries the entity's type,
// id, position, motion and its additional spawn data bytes.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public final class NetworkHooks {
    private NetworkHooks() {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        ByteBuf data = Unpooled.buffer();
        if (entity instanceof IEntityAdditionalSpawnData extra) extra.writeSpawnData(new FriendlyByteBuf(data));
        // Pitch and head yaw are not carried, unlike Forge's spawn packet, so the client copy
        // keeps its defaults for them.
        return new SpawnEntity(entity.m_6095_(), entity.m_19879_(), entity.m_20148_(), entity.m_20182_(), entity.m_20184_(),
                entity.m_146908_(), data);
    }

    public record SpawnEntity(EntityType<?> type, int id, UUID uuid, Vec3 pos, Vec3 motion, float yRot, ByteBuf data)
            implements Packet<ClientGamePacketListener> {
        @Override
        public void handle(ClientGamePacketListener listener) {
            ClientLevel level = (ClientLevel) listener;
            Entity copy = type.m_20615_(level);
            copy.setId(id);
            copy.setUUID(uuid);
            copy.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            copy.m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
            copy.m_146922_(yRot);
            if (copy instanceof IEntityAdditionalSpawnData extra) extra.readSpawnData(new FriendlyByteBuf(data.copy()));
            level.m_7967_(copy);
        }
    }
}
