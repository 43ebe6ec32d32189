// The one short example: it does the host's part (starts the host stand-in with the mod, builds a
// small world, plays the scenario) and prints what the mod did.
package taczgore.example;

import com.jalnevia.taczgore.TaczVoxelGore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class GoreExample {
    private GoreExample() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        Path configFile = gameDir.resolve("config/taczgore-common.toml");

        System.out.println("== 1. Mod start ==");
        // A config file left by an older version, still holding the old gib defaults.
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, "[gore.gibs]\nsizeMultiplier = 0.5\nvelocityMultiplier = 0.5\nslideSpeedMultiplier = 0.4\n");
        System.out.println("old config: sizeMultiplier 0.5, velocityMultiplier 0.5, slideSpeedMultiplier 0.4");
        ModLoader loader = ModLoader.load(TaczVoxelGore.class, gameDir);
        for (ForgeRegistry<?> registry : ForgeRegistries.ORDER)
            for (Map.Entry<ResourceLocation, ?> e : registry.getEntries().entrySet())
                if (e.getKey().m_135827_().equals(TaczVoxelGore.MOD_ID))
                    System.out.println("registered " + registry.getRegistryName().m_135815_() + " " + e.getKey());
        System.out.println("event subscribers: " + loader.subscribers().stream().map(Class::getSimpleName).toList());
        System.out.println("config file: " + configFile.normalize());
        for (String line : Files.readAllLines(configFile))
            if (line.matches("\\s*(sizeMultiplier|velocityMultiplier|slideSpeedMultiplier|damagePerGib|lifeTicks) = .*"))
                System.out.println("  " + line.trim());

        ServerLevel server = new ServerLevel();
        IntegratedServer integrated = new IntegratedServer(java.util.List.of(server));
        Minecraft.m_91087_().setServer(integrated);
        integrated.start();
        System.out.println("server started: reload listeners ran");
    }
}
