// Stand-in for Forge's mod loader (host, not rebuilt): constructs the @Mod class, registers its
// event subscribers, fires registration, loads its configs and runs common setup.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private final Object mod;
    private final IEventBus modBus;
    private final ModLoadingContext context;
    private final List<Class<?>> subscribers;

    private ModLoader(Object mod, IEventBus modBus, ModLoadingContext context, List<Class<?>> subscribers) {
        this.mod = mod;
        this.modBus = modBus;
        this.context = context;
        this.subscribers = subscribers;
    }

    /** Loads {@code modClass} with its config files under {@code gameDir}/config. */
    public static ModLoader load(Class<?> modClass, Path gameDir) {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = IEventBus.create();
        ModLoadingContext context = new ModLoadingContext(modId);
        ModLoadingContext.set(context);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        Object mod;
        try {
            mod = modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        List<Class<?>> subscribers = new ArrayList<>();
        // Only classes in the mod class's package and below are scanned, not the whole mod file as
        // in Forge.
        for (Class<?> type : classesUnder(modClass.getPackageName(), modClass.getClassLoader())) {
            // Subscribers are registered whatever their value and modid say, where Forge skips
            // those meant for another side or another mod.
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            subscribers.add(type);
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.ORDER) modBus.post(new RegisterEvent(registry));
        // Every config type, server included, is loaded here from gameDir/config; Forge loads
        // server configs per world when a server starts.
        for (ModConfig config : context.configs) config.spec().load(gameDir.resolve("config").resolve(config.fileName()));
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent());
        LevelRenderer renderer = new LevelRenderer(modBus.post(new EntityRenderersEvent.RegisterRenderers()));
        Minecraft.m_91087_().f_91060_ = renderer;
        modBus.post(new EntityRenderersEvent.AddLayers(renderer.entityRenderers, renderer.skins));
        return new ModLoader(mod, modBus, context, subscribers);
    }

    public Object mod() { return mod; }

    public IEventBus modBus() { return modBus; }

    public ModLoadingContext context() { return context; }

    public List<ModConfig> configs() { return Collections.unmodifiableList(context.configs); }

    public List<Class<?>> subscribers() { return subscribers; }

    private static List<Class<?>> classesUnder(String packageName, ClassLoader loader) {
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(path + "/") && n.endsWith(".class"))
                                .forEach(n -> names.add(n));
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(f -> f.toString().endsWith(".class"))
                                .forEach(f -> names.add(path + "/" + root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
            List<Class<?>> out = new ArrayList<>();
            for (String name : names) out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
