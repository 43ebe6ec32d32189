// Stand-in for Minecraft's ClientLevel (host, not rebuilt): holds the copies the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level implements ClientGamePacketListener {
    public ClientLevel() { super(true); }

    public void removeEntity(int id) {
        Entity entity = m_6815_(id);
        if (entity != null) entity.m_146870_();
    }
}
