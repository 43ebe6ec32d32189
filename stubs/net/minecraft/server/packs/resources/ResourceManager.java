// Stand-in for Minecraft's ResourceManager (host, not rebuilt): serves assets/<namespace>/<path> from
// the classpath and from extra pack folders.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> packs = new ArrayList<>();

    /** Adds a resource pack folder that holds assets/. */
    public void addPack(Path folder) { packs.add(folder); }

    public Optional<Resource> m_213713_(ResourceLocation location) {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        // The first pack added wins here, then the classpath; Minecraft's pack stack gives the
        // last pack the highest priority.
        for (Path pack : packs) {
            Path file = pack.resolve(name);
            if (Files.isRegularFile(file)) return Optional.of(new Resource(url(file)));
        }
        URL url = ResourceManager.class.getClassLoader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every file under assets/*&#47;<folder> in the packs, by its location. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        // Only pack folders are listed, not the classpath that m_213713_ falls back to; Minecraft
        // lists every pack, built-in ones included.
        for (Path pack : packs) {
            Path assets = pack.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path ns : namespaces.toList()) {
                    Path root = ns.resolve(folder);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            ResourceLocation id = new ResourceLocation(ns.getFileName().toString(),
                                    ns.relativize(file).toString().replace('\\', '/'));
                            if (filter.test(id)) out.put(id, new Resource(url(file)));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static URL url(Path file) {
        try {
            return file.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
