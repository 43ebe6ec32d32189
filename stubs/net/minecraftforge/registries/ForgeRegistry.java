// Stand-in for Forge's registries (host, not rebuilt): one named map of ids to entries.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    public ResourceLocation getRegistryName() { return name; }

    public void register(ResourceLocation id, T value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + name);
    }

    /**
     * A missing id gives null, even for items and blocks, where Forge returns the default entry.
     */
    public T getValue(ResourceLocation id) { return entries.get(id); }

    public java.util.Collection<T> getValues() { return Collections.unmodifiableCollection(entries.values()); }

    public Map<ResourceLocation, T> getEntries() { return Collections.unmodifiableMap(entries); }
}
