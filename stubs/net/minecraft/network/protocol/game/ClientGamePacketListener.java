// Stand-in for Minecraft's ClientGamePacketListener (host, not rebuilt): the client level takes packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
