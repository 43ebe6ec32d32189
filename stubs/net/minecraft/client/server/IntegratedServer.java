// Stand-in for Minecraft's IntegratedServer (host, not rebuilt).
package net.minecraft.client.server;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(List<ServerLevel> levels) { super(levels); }
}
