// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host, not rebuilt): the client's copy of
// the block entity loads the tag.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_5995_());
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        BlockEntity copy = ((ClientLevel) listener).m_7702_(pos);
        if (copy != null) copy.m_142466_(tag);
    }
}
