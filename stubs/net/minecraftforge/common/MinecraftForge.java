// Stand-in for Forge's MinecraftForge (host, not rebuilt).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    private MinecraftForge() {}
    public static final IEventBus EVENT_BUS = IEventBus.create();
}
