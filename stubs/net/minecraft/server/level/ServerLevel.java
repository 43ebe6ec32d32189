// Stand-in for Minecraft's ServerLevel (host, not rebuilt): mirrors entities, blocks and block entity
// updates to the one connected client level.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private ClientLevel client;

    public ServerLevel() { super(false); }

    public void connect(ClientLevel client) { this.client = client; }

    public ClientLevel client() { return client; }

    @Override
    public boolean m_7967_(Entity entity) {
        super.m_7967_(entity);
        if (client != null) entity.m_5654_().handle(client);
        // Always true here; Minecraft returns false when the entity cannot be added, as with a
        // duplicate UUID.
        return true;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.m_7731_(pos, state, flags);
        if (changed && client != null) client.m_7731_(pos, state, flags);
        return changed;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        if (be == null || client == null) return;
        Packet<ClientGamePacketListener> packet = be.m_58483_();
        if (packet != null) packet.handle(client);
    }

    @Override
    protected void onRemoved(Entity entity) {
        if (client != null) client.removeEntity(entity.m_19879_());
    }
}
