// Stand-in for Minecraft's TextureManager (host, not rebuilt): keeps the registered textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamicIds = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = dynamicIds.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        m_118495_(location, texture);
        return location;
    }

    /**
     * Unregistered locations give null here; Minecraft instead loads and registers a
     * SimpleTexture.
     */
    public AbstractTexture m_118506_(ResourceLocation location) { return textures.get(location); }
}
