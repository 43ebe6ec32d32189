// Stand-in for Forge's FMLJavaModLoadingContext (host, not rebuilt).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * One static context set by ModLoader, not tied to the active mod as in Forge.
     */
    private static FMLJavaModLoadingContext active;
    private final IEventBus modBus;

    public FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public static FMLJavaModLoadingContext get() { return active; }

    public static void set(FMLJavaModLoadingContext context) { active = context; }

    public IEventBus getModEventBus() { return modBus; }
}
