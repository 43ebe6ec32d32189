// Stand-in for Minecraft's Packet (host, not rebuilt).
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
